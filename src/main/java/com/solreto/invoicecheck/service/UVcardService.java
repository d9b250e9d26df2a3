/*
 * Manages a user's business cards on the server (create, update, delete, show one, list all), each
 * through a CommunalService call that receives a Result or model object. Only query and list parse
 * reply fields; add, update and delete return what that call leaves on the result. The single
 * instance is created on the first getService call.
 */
package com.solreto.invoicecheck.service;

import com.iteam.android.utils.GsonUtil;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Page;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.model.UVcard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UVcardService {
    private static UVcardService service = null;

    public static UVcardService getService() {
        if (service == null) {
            service = new UVcardService();
        }
        return service;
    }

    private UVcardService() {
    }

    /**
     * 新增名片
     *
     * @param uid
     * @param name
     * @param type
     * @param code
     * @return
     */
    public Result add(String uid, String name, long type, String code) {
        Result result = new Result();
        Map<String, Object> map = new HashMap<>();
        map.put("u_id", uid);
        map.put("v_name", name);
        // type is a long and is put into the map unchanged.
        map.put("v_type", type);
        map.put("v_code", code);
        CommunalService.getInitial(InterFace.Handle.VCARD_CREATE, map, result);
        return result;
    }

    /**
     * 修改名片
     *
     * @param u
     * @return
     */
    public int update(UVcard u) {
        Result result = new Result();
        // The whole UVcard is serialized with Gson and sent as the request; only the int state is
        // returned to the caller.
        CommunalService.getInitial(InterFace.Handle.VCARD_UPDATE, GsonUtil.getGson().toJson(u), result);
        return result.getState();
    }

    public Result delete(String id) {
        Result result = new Result();
        CommunalService.getInitial(InterFace.Handle.VCARD_DELETE, id, result);
        return result;
    }

    public UVcard query(String id) {
        UVcard uc = new UVcard();
        try {
            JSONObject data = CommunalService.getInitial(InterFace.Handle.VCARD_SHOW, id, uc);
            // Fields are read without checking uc's state, so a null or incomplete reply throws
            // and is handled by the catch.
            uc.setV_id(data.getString("v_id"));
            uc.setV_name(data.getString("v_name"));
            uc.setV_type(data.getInt("v_type"));
            uc.setV_code(data.getString("v_code"));
        } catch (Exception e) {
            uc.setState(false);
            uc.setV_id("数据解析异常，请稍后再试！");
        }
        return uc;
    }

    public Page<UVcard> list(String u_id) {
        Page<UVcard> uv = new Page<>();
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("u_id", u_id);
            // Paging is turned off with isPage false, and page and rows are sent as zero.
            map.put("page", 0);
            map.put("rows", 0);
            map.put("isPage", false);

            JSONObject jb = CommunalService.getInitial(InterFace.Handle.VCARD_QUERY, map, uv);
            // The list is built only when the call succeeded and a data object came back;
            // otherwise list and rows stay at the Page defaults.
            if (uv.isState() && jb != null) {
                List<UVcard> list = new ArrayList<>();
                JSONArray arr = jb.getJSONArray("list");
                uv.setRows(jb.getInt("rows"));
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject j = arr.getJSONObject(i);
                    UVcard u = new UVcard();
                    // Only id and name are copied for each card; type and code are filled in only
                    // by query(id).
                    u.setV_id(j.getString("v_id"));
                    u.setV_name(j.getString("v_name"));
                    list.add(u);
                }
                uv.setList(list);
            }
        } catch (Exception e) {
            uv.setState(false);
            uv.setInfo("数据解析异常，请稍后再试！");
        }
        return uv;
    }

}
