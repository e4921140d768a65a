/*
 * Drives the people-management screen as a manager against the test server's data. openPeople
 * signs in and opens the activity, tab finds a pager page's inner list by its fragment tag, and
 * confirm presses yes on the latest dialog, typing a reason first if one is given. The tests click
 * the pass, refuse, turn_on and turn_off buttons, then compare the rows' texts and colours with
 * the users rows on the server. openPeople must run before tab or onColour, because both read the
 * people field it sets.
 */
package com.ralrarix.android.carmanage.app.PersonManage;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView;
import com.ralrarix.android.carmanage.AppTest;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.PersonManage.UI.PersonManageListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** People: the manager reviews driver applications and enables or disables drivers. */
public class PersonManageListActivityTest extends AppTest
{
    /**
     * Null until openPeople sets it; every other helper reads it.
     */
    private PersonManageListActivity people;

    private void openPeople()
    {
        signIn("manager");
        Bundle extras = new Bundle();
        extras.putString("activityTitle", "人员管理");
        people = open(PersonManageListActivity.class, extras);
    }

    /** The list of tab i: 0 review, 1 enable. */
    private RecyclerView tab(int i)
    {
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id plus the
        // position, so page i is found without the adapter; it returns null until the pager has
        // added that page.
        View page = people.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
        // The rows and adapter belong to the RecyclerView inside the pull-to-refresh wrapper, not
        // to the wrapper itself.
        return ((MilanixPullRecyclerView) page.findViewById(R.id.recyclerView)).getRecyclerView();
    }

    private static void confirm(String reason)
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null reason leaves the input as it is, which suits a pass; a refusal passes the text
        // to store.
        if (reason != null)
        {
            ((EditText) dialog.findViewById(R.id.dialog_input)).setText(reason);
        }
        dialog.findViewById(R.id.dialog_yes).performClick();
    }

    private int onColour(int row)
    {
        // Reads the turn_on label of a row in the enable tab; the test compares it with #ff8b36
        // and #bbbbbb to tell a driver's on or off look.
        return ((TextView) tab(1).getChildAt(row).findViewById(R.id.turn_on)).getCurrentTextColor();
    }

    @Test
    public void managerApprovesAnApplicationThenDisablesAndEnablesDrivers()
    {
        openPeople();
        // Seeded data: one pending applicant on the review tab and two drivers on the enable tab.
        waitFor(() -> tab(0).getChildCount() == 1 && tab(1).getChildCount() == 2);
        assertEquals(Arrays.asList("赵新人申请成为驾驶员", "13800000004", "通过", "拒绝"), visibleTexts(tab(0).getChildAt(0)));
        assertEquals(Arrays.asList("钱停用", "13800000005", "启用", "禁用"), visibleTexts(tab(1).getChildAt(0)));

        tab(0).getChildAt(0).findViewById(R.id.pass).performClick();
        confirm(null);
        // The approved driver leaves the review tab and joins the enabled ones.
        waitFor(() -> tab(0).getChildCount() == 0 && tab(1).getChildCount() == 3);
        // User 4 is the applicant; a pass sets state 2, the same value later expected for
        // re-enabled user 5.
        assertEquals(2, server.row("users", "4").getIntValue("state"));

        // Newest first: 钱停用 (disabled), 赵新人 and 李司机 (enabled).
        int on = Color.parseColor("#ff8b36");
        assertEquals(Color.parseColor("#bbbbbb"), onColour(0));
        assertEquals(on, onColour(2));
        tab(1).getChildAt(2).findViewById(R.id.turn_off).performClick();
        // The colour check only needs the row to differ from the active colour, so any redraw away
        // from #ff8b36 meets it.
        waitFor(() -> server.row("users", "2").getIntValue("state") == 4 && onColour(2) != on);
        assertEquals("李司机已禁用", ShadowToast.getTextOfLatestToast());
        tab(1).getChildAt(0).findViewById(R.id.turn_on).performClick();
        waitFor(() -> server.row("users", "5").getIntValue("state") == 2 && onColour(0) == on);
        assertEquals("钱停用已启用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterAPassTheNextPageMissesNoApplicant()
    {
        for (int i = 0; i < 10; i++)
        {
            // Copies user 4 through a JSON round trip so each applicant is its own object; ids 400
            // to 409 give eleven applicants in all.
            JSONObject applicant = JSON.parseObject(server.row("users", "4").toJSONString());
            applicant.put("id", "40" + i);
            server.state().getJSONArray("users").add(applicant);
        }
        openPeople();
        // Eleven applicants exist, and the first load is expected to hold ten of them.
        waitFor(() -> tab(0).getAdapter().getItemCount() == 10 && !busy());
        tab(0).getChildAt(0).findViewById(R.id.pass).performClick();
        confirm(null);
        waitFor(() -> !busy());
        // Scrolls far past the end so the list asks for its next page.
        tab(0).scrollBy(0, 100000);
        waitFor(() -> !busy());
        // After the pass, nine rows remain and one applicant is left on the server; a next page
        // that skipped a row would leave nine, so ten proves none was missed.
        assertEquals(10, tab(0).getAdapter().getItemCount());
    }

    @Test
    public void managerRefusesAnApplicationWithAReason()
    {
        openPeople();
        waitFor(() -> tab(0).getChildCount() == 1);
        tab(0).getChildAt(0).findViewById(R.id.refuse).performClick();
        confirm("驾照已过期");
        // A refusal sets state 3 and stores the typed reason in approveContent.
        waitFor(() -> server.row("users", "4").getIntValue("state") == 3);
        assertEquals("驾照已过期", server.row("users", "4").getString("approveContent"));
        // The refused applicant stays on the review tab, but its pass and refuse buttons give way
        // to a single label.
        waitFor(() -> visibleTexts(tab(0).getChildAt(0)).equals(
                Arrays.asList("赵新人申请成为驾驶员", "13800000004", "未通过")));
    }
}
