/*
 * Keeps the signed-in user's id, password, phone and a logged-in flag in the private "user_info"
 * preferences. The preferences object is static, so the first constructor call fixes it. Every
 * later instance reads and writes that same store.
 */
package com.solreto.invoicecheck.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.model.UUser;

public class SPUserService {

    private static SharedPreferences sp;

    public SPUserService(Context context){
         // Once sp is set, later contexts are ignored.
         if(sp==null){
           sp= context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
         }
    }
    
    public boolean Notice_isShow(){
    	return sp.getBoolean("notice_isshow", false);
    }
    
    public void setNotice_isShow(boolean show){
    	SharedPreferences.Editor editor = sp.edit();
	    editor.putBoolean("notice_isshow", show);
	    editor.commit();
    }


    /**
     * 将用户信息写入 SharedPreferences
     */
	public void save(UUser user) {
        SharedPreferences.Editor editor = sp.edit();
		editor.putString("uid", user.getU_id());
        editor.putString("password", user.getU_pwd() );
        editor.putString("phone", user.getU_mobile_no());
        editor.putBoolean("state", true);
        editor.commit();
	}

    /**
     * 退出
     */
    public void logout(){
        SharedPreferences.Editor editor = sp.edit();
        // Only the flag is cleared, so query and isUserExist still see the stored user after
        // logout; delete blanks the stored values as well.
        editor.putBoolean("state", false);
        editor.commit();
    }

    public void  delete(){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("uid","");
        editor.putString("password", "");
        editor.putString("phone", "");
        editor.putBoolean("state", false);
        editor.commit();
    }

    /**
     * 用户登陆
     */
    public UUser login(String name, String password){
       return UUserService.getService().login(name, password,false);
    }

    public UUser query(){
        UUser user = new UUser();
        // Missing keys come back as empty strings rather than null.
        user.setU_id(sp.getString("uid", ""));
        user.setU_pwd(sp.getString("password", ""));
        user.setU_mobile_no(sp.getString("phone", ""));
        return user;
    }

    public boolean isUser() {
        String uid=sp.getString("uid", "");
        // True only when an id is stored and the flag written by save is still true. After logout
        // this returns false while isUserExist stays true.
        return StringUtil.hasText(uid) && sp.getBoolean("state", false);
    }

    public boolean isUserExist() {
        String uid=sp.getString("uid", "");
        return StringUtil.hasText(uid);
    }

}
