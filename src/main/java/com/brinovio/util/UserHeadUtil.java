/*
 * Saves a user head image in the background through UserHeadSaveTask and deletes the stored head
 * file from the SD card. Task results are only printed to standard output.
 */
package com.brinovio.util;

import com.o.net.NetCallBack;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.brinovio.async.UserHeadSaveTask;

public class UserHeadUtil {

    public static void saveHead(String url){
        // Only URLs accepted by both ObjTool.isNotNull and StringTool.isImg start a task; any
        // other URL is ignored without notice.
        if(ObjTool.isNotNull(url)&&StringTool.isImg(url)){
            new UserHeadSaveTask(new NetCallBack() {
                @Override
                public void onSuccess(Object... obj) {
                    System.out.println("--------头像保存成功");
                }

                @Override
                public void onError(Object... obj) {
                    System.out.println("--------头像保存失败");
                }
            }).execute(url);
        }
    }

    public static void clearHead(){
        // Deletion is skipped when FileUtil reports no SD card.
        if(FileUtil.isSDExist()){
            FileUtil.deleteSDFile("com.brinovio.app/head.png");
        }
    }
}
