/*
 * Stand-in for the app's backend (the vehicle API at UrlConfig.BASE_API). Not the real server:
 * a small working replacement for runs and tests, built on the JDK's com.sun.net.httpserver and
 * fastjson, with in-memory state loaded at start from the seed file seed.json (class path).
 *
 * Wire: POST form-encoded (UTF-8) or multipart/form-data (file part "file"); the session token
 * comes in the "token" header; every answer is {"code":200,"msg":"...","data":...}, another code
 * with a message on failure (401 for an unknown token on every path but /login and the download).
 * Lists answer a bare JSON array (the app parses data with JSON.parseArray), paged by pageNum and
 * pageSize (both optional: without pageNum the whole list comes back).
 *
 * API for tests:
 *   StubServer s = StubServer.start(0);    // 0 = a free port; seed state loaded afresh
 *   s.port(); s.baseApi();                 // "http://127.0.0.1:PORT/vehicleApi"
 *   s.state();                             // the live state: one JSONArray per table (departments,
 *                                          // users, vehicles, vehicleApplies, gasolines, accidents,
 *                                          // regulations, repairs, repairItems, plans, messages,
 *                                          // dictionary) and the JSONObject "version"; read it to
 *                                          // assert, change it to set up (e.g. version.versionCode)
 *   s.row("vehicles", "101");              // one row by id, or null
 *   s.file(id);                            // the bytes of an upload, or null
 *   s.loginAs("driver");                   // a session for a seed account: the /login answer
 *   s.stop();
 * Requests are served one at a time under the server's lock.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class StubServer
{
    static final String ROOT = "/vehicleApi";

    /** A failed request: answered with this code and message. */
    static class Fail extends RuntimeException
    {
        final int code;

        Fail(int code, String msg)
        {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its parameters, the signed-in user (null on /login) and an uploaded file. */
    static class Req
    {
        final Map<String, String> params = new HashMap<>();
        JSONObject user;
        String token;
        byte[] file;

        String p(String name)
        {
            String v = params.get(name);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        String need(String name)
        {
            String v = p(name);
            if (v == null)
            {
                throw new Fail(400, "缺少参数 " + name);
            }
            return v;
        }

        int role()
        {
            return user.getIntValue("roleType");
        }

        String uid()
        {
            return user.getString("id");
        }
    }

    interface Handler
    {
        Object handle(Req r);
    }

    private final HttpServer http;
    private final JSONObject state;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private long nextId = 10000;

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 8001);
        StubServer s = start(port);
        System.out.println("StubServer (backend stand-in) listening on port " + s.port() + ": " + s.baseApi());
    }

    public static StubServer start(int port) throws IOException
    {
        return new StubServer(port);
    }

    private StubServer(int port) throws IOException
    {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json"))
        {
            state = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
        }
        JSONObject seedFiles = (JSONObject) state.remove("files");
        for (String id : seedFiles.keySet())
        {
            files.put(id, Base64.getDecoder().decode(seedFiles.getString(id)));
        }
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(ROOT, this::serve);
        http.start();
    }

    public int port()
    {
        return http.getAddress().getPort();
    }

    public String baseApi()
    {
        return "http://127.0.0.1:" + port() + ROOT;
    }

    public void stop()
    {
        http.stop(0);
    }

    public synchronized JSONObject state()
    {
        return state;
    }

    public synchronized JSONObject row(String table, String id)
    {
        return find(table, id);
    }

    public synchronized byte[] file(String id)
    {
        return files.get(id);
    }

    public synchronized JSONObject loginAs(String account)
    {
        JSONObject u = first("users", o -> account.equals(o.getString("account")));
        if (u == null)
        {
            throw new IllegalArgumentException("no seed account " + account);
        }
        return session(u);
    }

    // ------------------------------------------------------------------ wire

    private synchronized void serve(HttpExchange ex) throws IOException
    {
        String path = ex.getRequestURI().getPath().substring(ROOT.length());
        if (path.endsWith("/"))
        {
            path = path.substring(0, path.length() - 1);
        }
        Object data;
        int code = 200;
        String msg = "success";
        try
        {
            Req r = parse(ex);
            if (path.equals("/attachmentFile/download"))
            {
                byte[] bytes = files.get(r.p("fileId"));
                boolean png = bytes != null && bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N';
                ex.getResponseHeaders().set("Content-Type", png ? "image/png" : "application/octet-stream");
                send(ex, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
                return;
            }
            Handler h = routes.get(path);
            if (h == null)
            {
                throw new Fail(404, "未知接口 " + path);
            }
            if (!path.equals("/login"))
            {
                r.token = ex.getRequestHeaders().getFirst("token");
                String uid = r.token == null ? null : sessions.get(r.token);
                r.user = uid == null ? null : find("users", uid);
                if (r.user == null)
                {
                    throw new Fail(401, "登录已失效，请重新登录");
                }
            }
            data = h.handle(r);
        }
        catch (Fail f)
        {
            data = null;
            code = f.code;
            msg = f.getMessage();
        }
        catch (RuntimeException e)
        {
            data = null;
            code = 500;
            msg = "服务器错误: " + e;
        }
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        send(ex, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException
    {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException
    {
        Req r = new Req();
        decodeForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data"))
        {
            // Parts are cut on the boundary in ISO-8859-1, which keeps every byte as one char.
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary)))
            {
                int split = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (split < 0 || nameAt < 0 || nameAt > split)
                {
                    continue;
                }
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, split).contains("filename="))
                {
                    r.file = bytes;
                }
                else
                {
                    r.params.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }
        else
        {
            decodeForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void decodeForm(String form, Map<String, String> into) throws IOException
    {
        if (form == null || form.isEmpty())
        {
            return;
        }
        for (String pair : form.split("&"))
        {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
        {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    private JSONArray table(String name)
    {
        return state.getJSONArray(name);
    }

    private List<JSONObject> rows(String table, Predicate<JSONObject> keep)
    {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : table(table))
        {
            if (keep.test((JSONObject) o))
            {
                out.add((JSONObject) o);
            }
        }
        // Ids grow with time, so the highest id is the newest row.
        out.sort(Comparator.comparingLong((JSONObject o) -> Long.parseLong(o.getString("id"))).reversed());
        return out;
    }

    private JSONObject first(String table, Predicate<JSONObject> keep)
    {
        List<JSONObject> found = rows(table, keep);
        return found.isEmpty() ? null : found.get(0);
    }

    private JSONObject find(String table, String id)
    {
        return id == null ? null : first(table, o -> id.equals(o.getString("id")));
    }

    private JSONObject get(String table, String id)
    {
        JSONObject o = find(table, id);
        if (o == null)
        {
            throw new Fail(404, "记录不存在");
        }
        return o;
    }

    private JSONObject insert(String table, JSONObject row)
    {
        row.put("id", String.valueOf(nextId++));
        table(table).add(row);
        return row;
    }

    /** The page asked for by pageNum/pageSize (1-based, 10 a page), or all rows without pageNum. */
    private static JSONArray page(List<JSONObject> rows, Req r)
    {
        JSONArray out = new JSONArray();
        int size = r.p("pageSize") == null ? 10 : Integer.parseInt(r.p("pageSize"));
        int from = r.p("pageNum") == null ? 0 : (Integer.parseInt(r.p("pageNum")) - 1) * size;
        int to = r.p("pageNum") == null ? rows.size() : Math.min(rows.size(), from + size);
        for (int i = from; i < to; i++)
        {
            out.add(rows.get(i));
        }
        return out;
    }

    /** Lookup tables (departments, dictionary items) list oldest first. */
    private static JSONArray ascending(List<JSONObject> rows)
    {
        JSONArray out = new JSONArray(new ArrayList<>(rows));
        java.util.Collections.reverse(out);
        return out;
    }

    private static JSONObject copy(JSONObject o)
    {
        return new JSONObject(new java.util.LinkedHashMap<>(o));
    }

    private static void take(JSONObject row, Req r, String... names)
    {
        for (String n : names)
        {
            if (r.p(n) != null)
            {
                row.put(n, r.p(n));
            }
        }
    }

    private static String now()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static double num(JSONObject o, String key)
    {
        String v = o.getString(key);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    private static void role(Req r, int... allowed)
    {
        for (int a : allowed)
        {
            if (r.role() == a)
            {
                return;
            }
        }
        throw new Fail(403, "无权操作");
    }

    /** Role 1 sees every department (or the deptId it sends); the others only their own. */
    private static String scopeDept(Req r)
    {
        return r.role() == 1 ? r.p("deptId") : r.user.getString("deptId");
    }

    private static boolean inScope(String deptId, String scope)
    {
        return scope == null || scope.equals(deptId);
    }

    private static void ownDept(Req r, JSONObject row)
    {
        if (r.role() != 1 && !r.user.getString("deptId").equals(row.getString("deptId")))
        {
            throw new Fail(403, "无权查看其他部门的数据");
        }
    }

    private static JSONArray picObjects(String csv)
    {
        JSONArray out = new JSONArray();
        for (String id : csv == null ? new String[0] : csv.split(","))
        {
            if (!id.isEmpty())
            {
                JSONObject o = new JSONObject();
                o.put("id", id);
                out.add(o);
            }
        }
        return out;
    }

    private JSONArray vehiclePics(String vehicleId)
    {
        JSONObject v = find("vehicles", vehicleId);
        return picObjects(v == null ? null : v.getString("pictures"));
    }

    /** The car a record is about: by vehicleId, or by plateNumber when no id was sent. */
    private JSONObject vehicleOf(Req r)
    {
        JSONObject v = r.p("vehicleId") != null ? find("vehicles", r.p("vehicleId"))
                : r.p("plateNumber") == null ? null
                : first("vehicles", o -> r.p("plateNumber").equals(o.getString("plateNumber")));
        if (v == null)
        {
            throw new Fail(404, "车辆不存在");
        }
        ownDept(r, v);
        return v;
    }

    /** Rows of a car-record table visible to the user, filtered by plateNumber and vehicleId. */
    private List<JSONObject> carRecords(String table, Req r)
    {
        String scope = scopeDept(r);
        return rows(table, o -> inScope(o.getString("deptId"), scope)
                && (r.p("plateNumber") == null || r.p("plateNumber").equals(o.getString("plateNumber")))
                && (r.p("vehicleId") == null || r.p("vehicleId").equals(o.getString("vehicleId"))));
    }

    private static JSONObject newCarRecord(JSONObject v)
    {
        JSONObject row = new JSONObject(true);
        row.put("vehicleId", v.getString("id"));
        row.put("plateNumber", v.getString("plateNumber"));
        row.put("deptId", v.getString("deptId"));
        return row;
    }

    private static boolean inStates(String csv, int state)
    {
        return csv == null || Arrays.asList(csv.split(",")).contains(String.valueOf(state));
    }

    private void message(String userId, String code, String targetId, String title, String content)
    {
        JSONObject m = new JSONObject(true);
        m.put("userId", userId);
        m.put("code", code);
        m.put("targetId", targetId);
        m.put("title", title);
        m.put("content", content);
        m.put("isRead", 0);
        m.put("dateTime", now());
        insert("messages", m);
    }

    private JSONObject userView(JSONObject u)
    {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "account", "roleType", "deptId", "realName", "mobile", "avatarUrl", "state"})
        {
            o.put(k, u.get(k));
        }
        JSONObject dept = find("departments", u.getString("deptId"));
        o.put("deptName", dept == null ? null : dept.getString("name"));
        JSONObject emp = u.getJSONObject("employee");
        o.put("complateStatus", emp != null && emp.getString("empCode") != null ? 1 : 0);
        return o;
    }

    private JSONObject session(JSONObject u)
    {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.getString("id"));
        JSONObject o = userView(u);
        o.put("token", token);
        return o;
    }

    /** The driver shown on a car: the bound one, or the applicant of a pending/rejected apply. */
    private JSONObject employeeView(String userId)
    {
        JSONObject u = find("users", userId);
        if (u == null)
        {
            return null;
        }
        JSONObject emp = u.getJSONObject("employee");
        JSONObject o = emp == null ? new JSONObject(true) : copy(emp);
        o.put("id", u.getString("id"));
        o.put("empName", u.getString("realName"));
        o.put("mobile", u.getString("mobile"));
        o.put("avatarUrl", u.getString("avatarUrl"));
        o.put("state", u.getIntValue("state"));
        o.put("deptId", u.getString("deptId"));
        o.put("approveContent", u.getString("approveContent"));
        return o;
    }

    private JSONObject vehicleView(JSONObject v)
    {
        JSONObject o = copy(v);
        o.put("vehicleApply", find("vehicleApplies", v.getString("vehicleApplyId")));
        return o;
    }

    // ------------------------------------------------------------------ routes

    private void routes()
    {
        // Session and profile.
        routes.put("/login", r ->
        {
            JSONObject u = first("users", o -> r.need("account").equals(o.getString("account")));
            if (u == null || !r.need("pwd").equals(u.getString("pwd")))
            {
                throw new Fail(400, "账号或密码错误");
            }
            int st = u.getIntValue("state");
            if (u.getIntValue("roleType") == 2 && st != 2)
            {
                throw new Fail(403, st == 1 ? "账号待审核" : st == 3 ? "账号审核未通过" : "账号已被禁用");
            }
            return session(u);
        });
        routes.put("/logout", r ->
        {
            sessions.remove(r.token);
            return null;
        });
        routes.put("", r ->
        {
            if (!r.need("pwd").equals(r.user.getString("pwd")))
            {
                throw new Fail(400, "原密码错误");
            }
            r.user.put("pwd", r.need("newPwd"));
            return null;
        });
        routes.put("/getUserInfo", r ->
        {
            JSONObject o = userView(r.user);
            o.put("employee", r.user.getJSONObject("employee"));
            return o;
        });
        routes.put("/selfInfo", r ->
        {
            if (r.p("headerImg") != null)
            {
                r.user.put("avatarUrl", r.p("headerImg"));
            }
            JSONObject emp = r.user.getJSONObject("employee");
            if (emp == null)
            {
                emp = new JSONObject(true);
                r.user.put("employee", emp);
            }
            take(emp, r, "empCode");
            if (r.role() == 2)
            {
                take(emp, r, "contactsName", "contactsPhone", "driverLicenseCode", "driverLicenseFace", "driverLicenseBack");
            }
            return userView(r.user);
        });
        routes.put("/department/list", r -> ascending(rows("departments", d -> r.role() == 1
                || d.getString("id").equals(r.user.getString("deptId")))));
        routes.put("/attachmentFile/upload", r ->
        {
            if (r.file == null)
            {
                throw new Fail(400, "缺少文件 file");
            }
            String id = String.valueOf(nextId++);
            files.put(id, r.file);
            JSONObject o = new JSONObject();
            o.put("id", id);
            return new JSONArray(Arrays.asList((Object) o));
        });

        // Vehicles and their binding.
        routes.put("/vehicle/page", r ->
        {
            String scope = scopeDept(r);
            List<JSONObject> list = rows("vehicles", v -> inScope(v.getString("deptId"), scope)
                    && (r.p("state") == null || r.p("state").equals(v.getString("state"))));
            list.replaceAll(this::vehicleView);
            return page(list, r);
        });
        routes.put("/vehicle/list", r ->
        {
            List<JSONObject> list = rows("vehicles", v -> v.getString("deptId").equals(r.user.getString("deptId"))
                    && (v.getIntValue("state") == 2 || v.getIntValue("state") == 3));
            list.replaceAll(this::vehicleView);
            return page(list, r);
        });
        routes.put("/vehicle/save", r ->
        {
            role(r, 3);
            String plate = r.need("plateNumber");
            if (first("vehicles", v -> plate.equals(v.getString("plateNumber"))) != null)
            {
                throw new Fail(400, "车牌号已存在");
            }
            JSONObject v = new JSONObject(true);
            take(v, r, "plateNumber", "licenseNumber", "licenseDate", "pictures", "licenseNumberFace", "licenseNumberBack");
            v.put("deptId", r.user.getString("deptId"));
            v.put("state", 2);
            v.put("createTime", now());
            return insert("vehicles", v);
        });
        routes.put("/vehicle/getInfo", r ->
        {
            JSONObject v = get("vehicles", r.need("id"));
            ownDept(r, v);
            JSONObject o = vehicleView(v);
            o.put("pictureList", picObjects(v.getString("pictures")));
            int st = v.getIntValue("state");
            JSONObject apply = o.getJSONObject("vehicleApply");
            String who = st == 4 ? v.getString("bindEmployeeId")
                    : (st == 1 || st == 3) && apply != null ? apply.getString("employeeId") : null;
            o.put("bindEmployee", employeeView(who));
            return o;
        });
        routes.put("/vehicleApply/save", r ->
        {
            role(r, 2);
            JSONObject v = get("vehicles", r.need("vehicleId"));
            ownDept(r, v);
            if (v.getIntValue("state") != 2 && v.getIntValue("state") != 3)
            {
                throw new Fail(400, "该车辆不可申请绑定");
            }
            JSONObject a = new JSONObject(true);
            a.put("vehicleId", v.getString("id"));
            a.put("employeeId", r.uid());
            a.put("applyTime", now());
            a.put("state", 1);
            insert("vehicleApplies", a);
            v.put("state", 1);
            v.put("vehicleApplyId", a.getString("id"));
            return a;
        });
        routes.put("/vehicleApply/approve", r ->
        {
            role(r, 3);
            JSONObject a = get("vehicleApplies", r.need("id"));
            JSONObject v = get("vehicles", a.getString("vehicleId"));
            ownDept(r, v);
            int to = decide(r, a, "该申请已处理");
            a.put("approveTime", now());
            String plate = v.getString("plateNumber");
            if (to == 2)
            {
                v.put("state", 4);
                v.put("bindEmployeeId", a.getString("employeeId"));
                message(a.getString("employeeId"), "123", v.getString("id"), "车辆绑定",
                        "您申请绑定的车辆" + plate + "已通过审核");
            }
            else
            {
                a.put("approveContent", r.p("approveContent"));
                v.put("state", 3);
                message(a.getString("employeeId"), "123", v.getString("id"), "车辆绑定",
                        "您申请绑定的车辆" + plate + "未通过审核：" + (r.p("approveContent") == null ? "" : r.p("approveContent")));
            }
            return a;
        });
        routes.put("/vehicle/unBind", r ->
        {
            JSONObject v = get("vehicles", r.need("id"));
            ownDept(r, v);
            if (r.role() == 1 || (r.role() == 2 && !r.uid().equals(v.getString("bindEmployeeId"))))
            {
                throw new Fail(403, "无权操作");
            }
            if (v.getIntValue("state") != 4)
            {
                throw new Fail(400, "车辆未绑定");
            }
            v.put("state", 2);
            v.put("bindEmployeeId", null);
            v.put("vehicleApplyId", null);
            return null;
        });
        routes.put("/vehicle/active", r ->
        {
            role(r, 3);
            JSONObject v = get("vehicles", r.need("id"));
            ownDept(r, v);
            int to = Integer.parseInt(r.need("state"));
            if (to == 2 && v.getIntValue("state") != 9 || to != 2 && to != 9)
            {
                throw new Fail(400, "车辆状态不允许此操作");
            }
            if (to == 9)
            {
                // A disabled car keeps no driver and no open application.
                v.put("bindEmployeeId", null);
                v.put("vehicleApplyId", null);
            }
            v.put("state", to);
            return null;
        });

        // Fuel.
        routes.put("/gasolineApply/save", r ->
        {
            role(r, 2);
            JSONObject row = newCarRecord(vehicleOf(r));
            take(row, r, "oliTime", "oilCapacity", "oilCodeId", "oilCodeName", "unitPrice", "totalPrice", "stationName",
                    "currentMileage", "surplusMileage", "planMileage", "pictures", "gonePictures");
            row.put("driverId", r.uid());
            row.put("createTime", now());
            return insert("gasolines", row);
        });
        routes.put("/gasolineApply/page", r ->
        {
            List<JSONObject> list = carRecords("gasolines", r);
            list.sort(Comparator.comparing((JSONObject o) -> o.getString("oliTime")).reversed());
            return pageWithCarPics(list, r);
        });
        routes.put("/gasolineApply/getInfo", r ->
        {
            JSONObject o = detail("gasolines", r);
            if (o.getString("gonePictures") == null)
            {
                o.put("gonePictures", "");
            }
            return o;
        });
        routes.put("/gasolineApply/pageSummary", r ->
        {
            String scope = scopeDept(r);
            List<JSONObject> cars = rows("vehicles", v -> inScope(v.getString("deptId"), scope)
                    && (r.p("plateNumber") == null || r.p("plateNumber").equals(v.getString("plateNumber"))));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject v : cars)
            {
                out.add(fuelSummary(v));
            }
            return page(out, r);
        });
        routes.put("/dictionary/item/list", r ->
                ascending(rows("dictionary", d -> r.need("typeCode").equals(d.getString("typeCode")))));
        routes.put("/dictionary/item/getByValue", r ->
        {
            JSONObject d = first("dictionary", o -> r.need("typeCode").equals(o.getString("typeCode"))
                    && r.need("itemValue").equals(o.getString("itemValue")));
            if (d == null)
            {
                throw new Fail(404, "字典项不存在");
            }
            return d;
        });

        // Accidents and violations.
        routes.put("/AccidentApply/page", r -> pageWithCarPics(carRecords("accidents", r), r));
        routes.put("/AccidentApply/getInfo", r -> detail("accidents", r));
        routes.put("/AccidentApply/save", r ->
        {
            role(r, 2);
            JSONObject row = newCarRecord(vehicleOf(r));
            take(row, r, "happenTime", "happenPlace", "content", "pictures", "fixedLossPerson", "amount", "result", "remark");
            row.put("ratio", r.p("ratio") == null ? 0 : Integer.parseInt(r.p("ratio")));
            row.put("isVehicle", "1".equals(r.p("isVehicle")) ? 1 : 0);
            row.put("isCasualties", "1".equals(r.p("isCasualties")) ? 1 : 0);
            row.put("driverId", r.uid());
            row.put("driverName", r.user.getString("realName"));
            row.put("applyTime", now());
            return insert("accidents", row);
        });
        routes.put("/RegulationApply/page", r -> pageWithCarPics(carRecords("regulations", r), r));

        // Repairs.
        routes.put("/repairApply/page", r -> pageWithCarPics(carRecords("repairs", r), r));
        routes.put("/repairApply/getInfo", r -> detail("repairs", r));
        routes.put("/repairApply/save", r ->
        {
            role(r, 2);
            JSONObject row = newCarRecord(vehicleOf(r));
            row.put("content", r.need("content"));
            take(row, r, "pictures");
            row.put("applicantId", r.uid());
            row.put("driverName", r.user.getString("realName"));
            row.put("state", 1);
            row.put("applyTime", now());
            return insert("repairs", row);
        });
        routes.put("/repairApply/approve", r ->
        {
            role(r, 3);
            JSONObject a = get("repairs", r.need("id"));
            ownDept(r, a);
            int to = decide(r, a, "该申请已处理");
            a.put("approveTime", now());
            if (to == 3)
            {
                a.put("approveContent", r.p("content"));
            }
            message(a.getString("applicantId"), "132", a.getString("id"), "维修审核结果",
                    a.getString("plateNumber") + "的维修申请" + (to == 2 ? "已通过审核"
                            : "未通过审核：" + (r.p("content") == null ? "" : r.p("content"))));
            return a;
        });
        routes.put("/repairApplyItem/list", r ->
        {
            JSONObject a = get("repairs", r.need("repairApplyId"));
            ownDept(r, a);
            List<JSONObject> list = rows("repairItems", i -> a.getString("id").equals(i.getString("repairApplyId")));
            list.replaceAll(i -> repairItemView(i, a));
            return new JSONArray(new ArrayList<>(list));
        });
        routes.put("/repairApplyItem/getInfo", r ->
        {
            JSONObject i = get("repairItems", r.need("id"));
            JSONObject a = get("repairs", i.getString("repairApplyId"));
            ownDept(r, a);
            return repairItemView(i, a);
        });
        routes.put("/repairApplyItem/save", r ->
        {
            role(r, 2);
            JSONObject a = get("repairs", r.need("repairApplyId"));
            ownDept(r, a);
            if (a.getIntValue("state") != 2 && a.getIntValue("state") != 4)
            {
                throw new Fail(400, "维修申请未通过审核或已完成");
            }
            JSONObject i = new JSONObject(true);
            i.put("repairApplyId", a.getString("id"));
            i.put("totalPrice", r.need("totalPrice"));
            take(i, r, "pictures", "remark");
            i.put("isComplete", "1".equals(r.p("isComplete")) ? 1 : 0);
            i.put("createTime", now());
            a.put("state", i.getIntValue("isComplete") == 1 ? 5 : 4);
            return insert("repairItems", i);
        });

        // Drivers.
        routes.put("/driver/page", r ->
        {
            role(r, 1, 3);
            String scope = scopeDept(r);
            List<JSONObject> list = rows("users", u -> u.getIntValue("roleType") == 2
                    && inScope(u.getString("deptId"), scope) && inStates(r.p("states"), u.getIntValue("state")));
            list.replaceAll(u -> employeeView(u.getString("id")));
            return page(list, r);
        });
        routes.put("/driver/approve", r ->
        {
            JSONObject u = driverToChange(r);
            int to = decide(r, u, "该司机已审核");
            u.put("approveContent", to == 3 ? r.p("content") : null);
            return null;
        });
        routes.put("/driver/active", r ->
        {
            JSONObject u = driverToChange(r);
            int to = Integer.parseInt(r.need("state"));
            int from = u.getIntValue("state");
            if (!(to == 2 && from == 4 || to == 4 && from == 2))
            {
                throw new Fail(400, "司机状态不允许此操作");
            }
            u.put("state", to);
            if (to == 4)
            {
                sessions.values().removeIf(u.getString("id")::equals);
            }
            return null;
        });

        // Use plans.
        routes.put("/vehiclePlan/page", r ->
        {
            String scope = scopeDept(r);
            List<JSONObject> list = rows("plans", p -> inStates(r.p("states"), p.getIntValue("state"))
                    && (r.role() == 2 ? p.getIntValue("state") == 1 && scope.equals(p.getString("deptId"))
                    || r.uid().equals(p.getString("driverId")) : inScope(p.getString("deptId"), scope)));
            list.replaceAll(this::planView);
            return page(list, r);
        });
        routes.put("/vehiclePlan/detail", r ->
        {
            JSONObject p = get("plans", r.need("id"));
            ownDept(r, p);
            JSONObject o = planView(p);
            o.put("pictureList", vehiclePics(p.getString("vehicleId")));
            return o;
        });
        routes.put("/vehiclePlan/receive", r ->
        {
            role(r, 2);
            JSONObject p = get("plans", r.need("id"));
            ownDept(r, p);
            if (p.getIntValue("state") != 1)
            {
                throw new Fail(400, "该计划已被领取");
            }
            p.put("state", 2);
            p.put("driverId", r.uid());
            p.put("driverName", r.user.getString("realName"));
            p.put("receiveTime", now());
            return null;
        });
        routes.put("/vehiclePlan/complete", r ->
        {
            role(r, 2);
            JSONObject p = get("plans", r.need("id"));
            if (!r.uid().equals(p.getString("driverId")) || p.getIntValue("state") != 2)
            {
                throw new Fail(400, "只能完成自己已领取的计划");
            }
            p.put("state", 3);
            p.put("completeTime", now());
            return null;
        });

        // Messages and version.
        routes.put("/message/page", r ->
        {
            List<JSONObject> list = rows("messages", m -> r.uid().equals(m.getString("userId")));
            list.sort(Comparator.comparing((JSONObject m) -> m.getString("dateTime")).reversed());
            return page(list, r);
        });
        routes.put("/message/isRead", r ->
        {
            JSONObject m = get("messages", r.need("id"));
            if (!r.uid().equals(m.getString("userId")))
            {
                throw new Fail(403, "无权操作");
            }
            m.put("isRead", 1);
            return null;
        });
        routes.put("/sysApk/lastVersion", r ->
        {
            JSONObject v = copy(state.getJSONObject("version"));
            String url = v.getString("downloadUrl");
            if (url != null && url.startsWith("/"))
            {
                v.put("downloadUrl", baseApi() + url);
            }
            return v;
        });
    }

    private JSONArray pageWithCarPics(List<JSONObject> list, Req r)
    {
        list.replaceAll(o ->
        {
            JSONObject c = copy(o);
            c.put("vehiclePictureList", vehiclePics(o.getString("vehicleId")));
            return c;
        });
        return page(list, r);
    }

    /** Moves an application in state 1 to the state asked for, 2 (passed) or 3 (refused). */
    private static int decide(Req r, JSONObject row, String handled)
    {
        int to = Integer.parseInt(r.need("state"));
        if (row.getIntValue("state") != 1 || (to != 2 && to != 3))
        {
            throw new Fail(400, handled);
        }
        row.put("state", to);
        return to;
    }

    private JSONObject detail(String table, Req r)
    {
        JSONObject row = get(table, r.need("id"));
        ownDept(r, row);
        JSONObject o = copy(row);
        o.put("pictureList", picObjects(row.getString("pictures")));
        return o;
    }

    /** Per car: litres and cost in total, distance between the first and last refuel, and
     *  litres per 100 km over that distance (the last refuel's litres are not yet driven). */
    private JSONObject fuelSummary(JSONObject v)
    {
        List<JSONObject> recs = rows("gasolines", g -> v.getString("id").equals(g.getString("vehicleId")));
        recs.sort(Comparator.comparingDouble(g -> num(g, "currentMileage")));
        double litres = 0;
        double cost = 0;
        for (JSONObject g : recs)
        {
            litres += num(g, "oilCapacity");
            cost += num(g, "totalPrice");
        }
        double km = recs.isEmpty() ? 0
                : num(recs.get(recs.size() - 1), "currentMileage") - num(recs.get(0), "currentMileage");
        double driven = recs.isEmpty() ? 0 : litres - num(recs.get(recs.size() - 1), "oilCapacity");
        JSONObject o = new JSONObject(true);
        o.put("vehicleId", v.getString("id"));
        o.put("plateNumber", v.getString("plateNumber"));
        o.put("oilAvg", String.format("%.2f", km > 0 ? driven / km * 100 : 0));
        o.put("oilTotal", String.format("%.2f", litres));
        o.put("mileageTotal", String.format("%.0f", km));
        o.put("costTotal", String.format("%.2f", cost));
        o.put("count", recs.size());
        return o;
    }

    private JSONObject repairItemView(JSONObject i, JSONObject apply)
    {
        JSONObject o = copy(i);
        JSONObject car = new JSONObject(true);
        car.put("id", apply.getString("vehicleId"));
        car.put("plateNumber", apply.getString("plateNumber"));
        car.put("pictureList", vehiclePics(apply.getString("vehicleId")));
        o.put("vehicle", car);
        o.put("plateNumber", apply.getString("plateNumber"));
        o.put("pictureList", picObjects(i.getString("pictures")));
        return o;
    }

    /** Plans list their car's pictures as bare ids: the plan list shows get(0).toString(). */
    private JSONObject planView(JSONObject p)
    {
        JSONObject o = copy(p);
        JSONArray ids = new JSONArray();
        for (Object pic : vehiclePics(p.getString("vehicleId")))
        {
            ids.add(((JSONObject) pic).getString("id"));
        }
        o.put("vehiclePictureList", ids);
        return o;
    }

    private JSONObject driverToChange(Req r)
    {
        role(r, 3);
        JSONObject u = get("users", r.need("id"));
        if (u.getIntValue("roleType") != 2)
        {
            throw new Fail(400, "不是司机账号");
        }
        ownDept(r, u);
        return u;
    }
}
