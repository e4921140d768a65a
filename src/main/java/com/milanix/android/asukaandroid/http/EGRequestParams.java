package com.milanix.android.asukaandroid.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The body of a POST request: text parameters (a null value is allowed) and file parts. A request
 * with any file part is sent as multipart.
 */
public class EGRequestParams
{
    private final Map<String, String> bodyParams = new LinkedHashMap<>();
    private final Map<String, File> fileParams = new LinkedHashMap<>();

    public void addBodyParameter(String name, String value)
    {
        bodyParams.put(name, value);
    }

    public void addBodyParameter(String name, File file)
    {
        fileParams.put(name, file);
    }

    public Map<String, String> getBodyParams()
    {
        return bodyParams;
    }

    public Map<String, File> getFileParams()
    {
        return fileParams;
    }
}
