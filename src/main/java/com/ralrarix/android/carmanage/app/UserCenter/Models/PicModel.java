package com.ralrarix.android.carmanage.app.UserCenter.Models;

/**
 * A tile of a photo grid: an uploaded picture (url holds its file id) or the trailing "add" tile.
 */
public class PicModel
{
    private boolean isAdd;

    private String url;

    public boolean isAdd()
    {
        return isAdd;
    }

    public void setIsAdd(boolean isAdd)
    {
        this.isAdd = isAdd;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
