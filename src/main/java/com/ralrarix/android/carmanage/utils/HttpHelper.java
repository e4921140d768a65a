/*
 * Runs each request on a shared thread pool and builds the body in send. Form fields go through
 * formBody, or through writeMultipart when any file is attached. The reply is parsed and handed
 * back to the main thread, where deliver closes the progress dialog and calls the callback. post
 * and postNoProcess differ only in whether a dialog and an activity for warnings take part. The
 * token is read from the stored user when the request is started.
 */
package com.ralrarix.android.carmanage.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POSTs to the backend off the main thread, form-encoded, or multipart when a parameter is a
 * file, with the stored user's token in the "token" header. Every answer is
 * {"code":…,"msg":…,"data":…}: on code 200 success gets data as JSON text; otherwise post shows
 * msg (or a network warning) as a warning. complete runs after every request. Both run on the
 * main thread.
 */
public class HttpHelper
{
    /**
     * success gets the data field only when code is 200; complete follows every request with the
     * server's msg or the network-failure text.
     */
    public interface Ok
    {
        void success(String data);

        void complete(String msg);
    }

    private static final String NETWORK_ERROR = "网络连接失败，请稍后重试";

    /**
     * A cached pool starts a new thread whenever none is idle, so concurrent requests do not queue
     * behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** Shows a progress dialog while the request runs and warns through the activity. */
    public static void post(MilanixActivity activity, String url, EGRequestParams params, Ok ok)
    {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("加载中...");
        // The dialog cannot be dismissed by the user; only deliver closes it.
        dialog.setCancelable(false);
        dialog.show();
        request(activity, url, params, ok, activity, dialog);
    }

    /** No progress and no warning; any Context will do. */
    public static void postNoProcess(Context context, String url, EGRequestParams params, Ok ok)
    {
        request(context, url, params, ok, null, null);
    }

    private static void request(Context context, final String url, final EGRequestParams params, final Ok ok,
                                final MilanixActivity activity, final ProgressDialog dialog)
    {
        JSONObject user = PreferencesUtil.getInstatnce(context).getUser();
        // Read on the calling thread, so a request started before login sends no token header.
        final String token = user == null ? null : user.getString("token");
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject answer;
                try
                {
                    answer = JSON.parseObject(send(url, params, token));
                }
                catch (Exception e)
                {
                    // Connection failures, HTTP errors without a body and replies fastjson cannot
                    // parse all end up as a null answer, which deliver reports as the network
                    // error.
                    answer = null;
                }
                final JSONObject result = answer;
                // The callbacks touch views, so they are posted to the main looper rather than run
                // on the pool thread.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        deliver(result, ok, activity, dialog);
                    }
                });
            }
        });
    }

    private static void deliver(JSONObject answer, Ok ok, MilanixActivity activity, ProgressDialog dialog)
    {
        // A dialog is only passed together with its activity, so activity is not null here.
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed())
        {
            dialog.dismiss();
        }
        String msg = answer == null ? NETWORK_ERROR : answer.getString("msg");
        try
        {
            // A reply such as {"code":500,"msg":"x"} shows x as a warning through post, but
            // through postNoProcess x only reaches complete.
            if (answer != null && answer.getIntValue("code") == 200)
            {
                // getString turns an object or array in data into its JSON text, which callers
                // parse again.
                ok.success(answer.getString("data"));
            }
            else if (activity != null)
            {
                activity.showWarning(msg);
            }
        }
        finally
        {
            // Runs even when success throws, before that exception goes on.
            ok.complete(msg);
        }
    }

    private static String send(String url, EGRequestParams params, String token) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (token != null)
            {
                connection.setRequestProperty("token", token);
            }
            boolean multipart = params != null && !params.getFileParams().isEmpty();
            // A random boundary per request makes it unlikely to appear inside field values or
            // file bytes.
            String boundary = UUID.randomUUID().toString();
            connection.setRequestProperty("Content-Type", multipart
                    ? "multipart/form-data; boundary=" + boundary
                    : "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            try
            {
                if (multipart)
                {
                    writeMultipart(out, params, boundary);
                }
                else
                {
                    out.write(formBody(params).getBytes("UTF-8"));
                }
            }
            finally
            {
                out.close();
            }
            // Error statuses are read from the error stream, so a 4xx or 5xx reply that carries
            // the usual JSON still yields its msg.
            InputStream in = connection.getResponseCode() >= 400
                    ? connection.getErrorStream() : connection.getInputStream();
            if (in == null)
            {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try
            {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(in, body);
                return body.toString("UTF-8");
            }
            finally
            {
                in.close();
            }
        }
        finally
        {
            connection.disconnect();
        }
    }

    /** Null values are left out. */
    private static String formBody(EGRequestParams params) throws IOException
    {
        StringBuilder body = new StringBuilder();
        if (params != null)
        {
            for (Map.Entry<String, String> param : params.getBodyParams().entrySet())
            {
                if (param.getValue() == null)
                {
                    continue;
                }
                if (body.length() > 0)
                {
                    body.append('&');
                }
                // Example: a="1", b=null, c="x y" gives a=1&c=x+y, in the map's iteration order.
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        return body.toString();
    }

    private static void writeMultipart(OutputStream out, EGRequestParams params, String boundary) throws IOException
    {
        // Text fields come first, written as raw UTF-8 without encoding, then the files, each part
        // closed by CRLF; the closing boundary carries the trailing --.
        for (Map.Entry<String, String> param : params.getBodyParams().entrySet())
        {
            if (param.getValue() != null)
            {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
            }
        }
        for (Map.Entry<String, File> param : params.getFileParams().entrySet())
        {
            File file = param.getValue();
            // Every file is sent as application/octet-stream under its own file name.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                    + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try
            {
                copy(in, out);
            }
            finally
            {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream, which ends the loop; data moves in 8 KB chunks.
        while ((n = in.read(buffer)) > 0)
        {
            out.write(buffer, 0, n);
        }
    }
}
