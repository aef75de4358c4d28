/*
 * Keeps the login history as a TreeSet of records ordered newest first, plus a map from channelUid
 * to record for lookup. After each change it saves the set as JSON under one HeKV key. Readers get
 * an unmodifiable list of the logged-in records only, cached until a change sets resultDirty. A
 * stored record that is changed is taken out of the set first and re-added afterwards, and the map
 * is updated alongside each add and removal.
 */
package com.misarel.hei.android.account.history;

import com.google.gson.reflect.TypeToken;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.kv.HeKV;
import com.misarel.hei.android.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class HeSDkLoginHistoryManager{

    /**
     * The constructor loads records before setMaxSize can be called, so loading always uses the
     * default of 20.
     */
    private int maxSize = 20;

    private List<HeLoginRecord> cachedResult = null;

    private boolean resultDirty = true;

    private final TreeSet<HeLoginRecord> heLoginRecords = new TreeSet<>();

    private final HashMap<String, HeLoginRecord> userToRecord = new HashMap<>();

    public HeSDkLoginHistoryManager(){
        loadFromMMKV();
    }

    /**
     * Copies saved records in the set's newest-first order and stops once maxSize are held, so the
     * oldest saved entries are dropped. Missing or empty data leaves the history empty.
     */
    private void loadFromMMKV() {
        Type type = new TypeToken<TreeSet<HeLoginRecord>>() {}.getType();
        TreeSet<HeLoginRecord> result = JsonUtils.fromJson(HeKV.getInstance().getString("he_login_loginRecords"), type);
        if(result == null || result.isEmpty()){
            return;
        }
        for(HeLoginRecord loginRecord : result){
            if(heLoginRecords.size() >= maxSize){
                return;
            }
            userToRecord.put(loginRecord.getChannelUid(),loginRecord);
            heLoginRecords.add(loginRecord);
        }

    }

    private void saveToMMKV(){
        HeKV.getInstance().put("he_login_loginRecords",JsonUtils.toJson(heLoginRecords));
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public boolean checkLoginRecord(){
        List<HeLoginRecord> recentLoginRecords = getRecentLoginRecords();
        return recentLoginRecords != null && !recentLoginRecords.isEmpty();
    }


    /***
    * @Description 获取最近一次的二级列表
    */
    public List<HeLoginRecord> getRecentLoginRecords() {
        // Rebuilds the filtered list only when it is marked dirty or was never built; otherwise it
        // hands back the same unmodifiable list.
        if(resultDirty || cachedResult == null){
            List<HeLoginRecord> result = new ArrayList<>();

            for (HeLoginRecord record : heLoginRecords) {
                if(record.isLogin()){
                    result.add(record);
                }
            }
            cachedResult = Collections.unmodifiableList(result);
            resultDirty = false;
        }
        return cachedResult;
    }

    /***
    * @Description 添加或替换登录记录，超出上限时移除最旧的记录
    */
    public void addLoginRecord(HeLoginRecord heLoginRecord){
        // A record whose channelUid is already known replaces the old one. While the set is over
        // maxSize, its last entries, the oldest, are evicted from both set and map. With a cap of
        // 20 and 21 records, one goes, and that can be the new record itself if its timestamp is
        // the oldest.
        if(heLoginRecord == null){
            return;
        }

        if(userToRecord.containsKey(heLoginRecord.getChannelUid())){
            HeLoginRecord currentRecored = userToRecord.get(heLoginRecord.getChannelUid());
            heLoginRecords.remove(currentRecored);
        }

        heLoginRecords.add(heLoginRecord);
        userToRecord.put(heLoginRecord.getChannelUid(),heLoginRecord);

        while(heLoginRecords.size() > maxSize){
            HeLoginRecord curHeLoginRecord = heLoginRecords.last();
            heLoginRecords.remove(curHeLoginRecord);
            userToRecord.remove(curHeLoginRecord.getChannelUid());
        }

        resultDirty = true;
        saveToMMKV();
    }


    /***
    * @Description 更新用户信息
    */
    public void updateLoginRecord(UserInfo userInfo){
        if(userInfo == null){
            return;
        }

        if(!userToRecord.containsKey(userInfo.getChannelUid())){
            return;
        }

        HeLoginRecord currentRecored = userToRecord.get(userInfo.getChannelUid());
        if(currentRecored == null){
            return;
        }
        // The record is removed before updateInfo and re-added after it, because updateInfo can
        // change channelUid, a sort key.
        heLoginRecords.remove(currentRecored);
        currentRecored.updateInfo(userInfo);
        heLoginRecords.add(currentRecored);
        userToRecord.put(userInfo.getChannelUid(),currentRecored);


        resultDirty = true;

        if(cachedResult != null){
            cachedResult = null;
            getRecentLoginRecords();
        }
        saveToMMKV();
    }

    /***
     * @Description 删除登录记录
     */
    public List<HeLoginRecord> deleteLoginRecord(String channelUid){
        // An unknown uid changes nothing and skips the save. Either way the current logged-in list
        // is returned.
        if(userToRecord.containsKey(channelUid)){
            HeLoginRecord currentRecored = userToRecord.get(channelUid);

            heLoginRecords.remove(currentRecored);

            userToRecord.remove(channelUid);

            resultDirty = true;

            saveToMMKV();
        }
        return getRecentLoginRecords();
    }
    

    /***
    * @Description 获取最后一次的登录记录
    */
    public HeLoginRecord getLastLoginRecord(){
        // Index 0 is the newest logged-in record, because the list follows the set's order.
        if(getRecentLoginRecords() == null || getRecentLoginRecords().isEmpty()){
            return null;
        }
        return getRecentLoginRecords().get(0);
    }


    /***
    * @Description 清空全部数据
    */
    public void clearAll(){
        // The cache is only marked dirty, so the next read rebuilds an empty list. The stored key
        // is deleted rather than overwritten.
        heLoginRecords.clear();
        userToRecord.clear();
        resultDirty = true;
        HeKV.getInstance().remove("he_login_loginRecords");
    }

    public List<HeLoginRecord> resetLoginState(String channelUid){
        // Marks the record logged out but keeps it stored, so it drops out of the returned list. A
        // null or unknown uid saves nothing.
        if(channelUid == null){
            return getRecentLoginRecords();
        }
        if(userToRecord.containsKey(channelUid)){
            HeLoginRecord currentRecored = userToRecord.get(channelUid);
            if(currentRecored == null){
                return getRecentLoginRecords();
            }
            heLoginRecords.remove(currentRecored);
            currentRecored.setLogin(false);
            heLoginRecords.add(currentRecored);
            resultDirty = true;
            saveToMMKV();
        }
        cachedResult = null;
        return getRecentLoginRecords();
    }

}
