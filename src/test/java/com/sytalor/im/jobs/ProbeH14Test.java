package com.sytalor.im.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.NewsItemBean;
import com.sytalor.im.ui.*;
import com.sytalor.im.classes.ClassListFragment;
import com.sytalor.stub.server.Store;
import com.sytalor.stub.server.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeH14Test {
    static void show(String tag, Activity a) {
        Host.runUntil(() -> false, 1500);
        List<String> t = new ArrayList<>();
        Host.visibleTexts(a.getWindow().getDecorView(), t);
        System.out.println("PROBE " + tag + " finishing=" + a.isFinishing() + " " + t);
    }
    static Activity start(Class<? extends Activity> c, Intent i) {
        i.setClass(org.robolectric.RuntimeEnvironment.getApplication(), c);
        return Robolectric.buildActivity(c, i).setup().get();
    }
    @Test
    public void probe() throws Exception {
        String phone = "13900014002";
        String uid = Host.account(phone, "Probe", "secret1");
        Store store = StubServer.shared().store();
        String cid;
        synchronized (store) {
            Store.SchoolClass k = store.newClass("一班", "实验小学", store.users.get(uid));
            store.newMember(k, uid, 1).joined = true;
            Store.Room r = store.newRoom(k, uid);
            r.name = "家委会";
            r.members.add(uid);
            cid = k.id;
        }
        Activity main = Host.login(phone, "secret1");
        Host.runUntil(() -> false, 3000);
        try { show("D5", start(ClassCreateSearchResultActivity.class, new Intent().putExtra("isSearchByClassid", true).putExtra("classId", cid)
                .putExtra("jsonData", "{\"data\":[{\"class_id\":\"" + cid + "\",\"class_name\":\"一班\",\"school_name\":\"实验小学\",\"is_v\":1}]}"))); } catch (Throwable e) { e.printStackTrace(System.out); }
        try { show("D6", start(PersonalChatRoomActivity.class, new Intent().putExtra("classId", cid))); } catch (Throwable e) { e.printStackTrace(System.out); }
        try { show("D7", start(ModifyClassBackgroundActivity.class, new Intent().putExtra("IMClass", ImDao.getClassInfo(cid)))); } catch (Throwable e) { e.printStackTrace(System.out); }
        try { show("D8", start(InvitePersonFromContactsActivity.class, new Intent().putExtra("class_id", cid))); } catch (Throwable e) { e.printStackTrace(System.out); }
        try { show("D11", start(FeedbackActivity.class, new Intent())); } catch (Throwable e) { e.printStackTrace(System.out); }
        try { show("D4", start(RegisterChooseOrgActivity.class, new Intent().putExtra("phone", "13900014003").putExtra("code", "1").putExtra("password", "x"))); } catch (Throwable e) { e.printStackTrace(System.out); }
        try {
            NewsItemBean n = new NewsItemBean();
            System.out.println("PROBE news methods " + java.util.Arrays.toString(NewsItemBean.class.getDeclaredMethods()));
        } catch (Throwable e) { e.printStackTrace(System.out); }
        try {
            FragmentActivity fa = (FragmentActivity) main;
            fa.getSupportFragmentManager().beginTransaction().replace(android.R.id.tabcontent, new ClassListFragment()).commitNow();
            show("D9", main);
        } catch (Throwable e) { e.printStackTrace(System.out); }
    }
}
