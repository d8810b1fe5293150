/*
 * Copies a window of staff order records out of a list for paging.
 */
package com.dalnonia.friedrice.utils;

import com.dalnonia.friedrice.enterprise.StaffOrderRecordInfo;

import java.util.ArrayList;
import java.util.List;

public class DataService {
    
    public List<StaffOrderRecordInfo> getData(int start, int count, List<StaffOrderRecordInfo> lists) {
        List<StaffOrderRecordInfo> data = new ArrayList<>();
        
        // count acts as an exclusive end index, not a length. Start 10 with count 20 copies items
        // 10 to 19, and indexes past the list's size are skipped, so a short list yields fewer
        // items.
        for (int i = start; i < count; i++) {
            LogUtils.e("getData+i", i+"");
            if(i < lists.size()){
                data.add(lists.get(i));
            }
        }
        return data;
    }
    
}
