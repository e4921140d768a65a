/*
 * Stand-in for the push SDK's TagAliasCallback (cn.jpush.android.api), which no registry serves.
 * Written from the app's calls only: the answer to JPushInterface.setAlias.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback
{
    /**
     * Reports the result of an alias request.
     *
     * @param code  0 on success
     * @param alias the alias that was set
     * @param tags  the tags that were set (none in this stand-in: an empty set)
     */
    void gotResult(int code, String alias, Set<String> tags);
}
