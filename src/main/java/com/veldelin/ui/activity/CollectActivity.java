/*
 * Shows the user's favourite courses and deletes one on long-press. A logged-in user's list is
 * loaded from the server on a pool thread, and deletes go through a server call. Otherwise the
 * list is the locally saved collection, edited through the "localc" object. Worker threads never
 * touch views: they post codes to mHandler, which updates the list and closes the wait toast and
 * dialog on the main thread. Click and long-press both index the static list by row position.
 */
package com.veldelin.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.veldelin.app.AppContext;
import com.veldelin.app.AppException;
import com.veldelin.ui.activity.adapter.FavoriteAdapter;
import com.veldelin.ui.domain.FavoriteInfo;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.HttpErrorInfo;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.URLs;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import www.ysedu.com.R;

public class CollectActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Static, so it outlives the activity and is shared by every instance. getFavorite clears it
     * before each server load, and the local path replaces it.
     */
    public static List<FavoriteInfo> list = new ArrayList<FavoriteInfo>();

    private ListView listView;

    /**
     * Paging values for the list request. limit keeps the int default 0 unless it is assigned.
     */
    public static int start = 1;
    public static int limit;

    private FavoriteAdapter favoriteAdapter;

    private AppContext appContext;
    private Dialog dialog;
    private int courseid;
    /**
     * Holds the saved local collection, read only on the logged-out delete path.
     */
    private ArrayList<FavoriteInfo> lists = null;

    /**
     * Row picked by the last long-press; cases 9 and 11 rely on it still naming that row.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shoucangjia);
        appContext = (AppContext) getApplication();
        init();

    }

    public void init() {
        initUI();
        initData();
    }

    private void initData() {
        // The wait toast is closed by handler case 1 on both paths, or by an error code.
        DialogHelper.showWaitToast(this);
        if (appContext.isLogin()) {

            getFavorite();

        } else {
            // Read synchronously on the main thread, yet code 1 is still posted, so both paths
            // finish in the same handler case.
            try {
                list = appContext.getLocalCollection();
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            } catch (AppException e) {

                e.printStackTrace();
            }
        }
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {

                // Stored in fields because the click handler and the worker run later; a second
                // long-press before they finish overwrites both.
                courseid = list.get(pos).courseId;
                position = pos;
                dialog = new Dialog(CollectActivity.this, R.style.MyDialog);
                dialog.setContentView(R.layout.delete_collect);
                dialog.show();
                Button btnDelete = (Button) dialog.getWindow().findViewById(R.id.delete_coll);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The network check comes first, so even the local, logged-out delete is
                        // refused without a connection.
                        if (CheckNet()) {
                            if (appContext.isLogin()) {
                                DialogHelper.showWaitToast(CollectActivity.this);
                                ThreadPoolUtil.getInstance().execute(new Runnable() {

                                    @Override
                                    public void run() {

                                        String returns = delectcourseFavorite(courseid);
                                        // Any occurrence of "true" in the body counts as success:
                                        // {"success":true} gives 9. A failed request returns ""
                                        // after posting its own error code, so 10 follows that
                                        // code.
                                        String regex = "true";
                                        Pattern pattern = Pattern.compile(regex);
                                        Matcher matcher = pattern.matcher(returns);
                                        boolean bool = matcher.find();
                                        if (bool) {
                                            Message msg = new Message();
                                            msg.what = 9;
                                            mHandler.sendMessage(msg);
                                        } else {
                                            Message msg = new Message();
                                            msg.what = 10;
                                            mHandler.sendMessage(msg);

                                        }
                                    }
                                });
                            } else {
                                // Removes the same index as the row shown, saves the list back
                                // under "localc", then lets case 11 reload it.
                                lists = (ArrayList<FavoriteInfo>) appContext.readObject("localc");
                                lists.remove(position);
                                appContext.saveObject(lists, "localc");
                                Message msg = new Message();
                                msg.what = 11;
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            dialog.dismiss();
                            Toast.makeText(CollectActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                return true;
            }
        });
    }

    private void initUI() {
        listView = (ListView) findViewById(R.id.shoucangjialist);
        listView.setOnItemClickListener(this);

        findViewById(R.id.all_return).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CollectActivity.this.finish();

            }
        });
        findViewById(R.id.all_returntextView1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CollectActivity.this.finish();

            }
        });

    }

    //Handler处理UI更新
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // mHandler is created in a field initializer on the main thread, so it uses the main
            // Looper. Every case below runs there, whatever thread posted the code.
            switch (msg.what) {
                // An adapter is set only when the list has rows; the toast is closed either way.
                case 1:
                    if (null != list) {
                        if (list.size() > 0) {
                            favoriteAdapter = new FavoriteAdapter(CollectActivity.this, listView,
                                    mHandler);

                            listView.setAdapter(favoriteAdapter);
                        }
                    }
                    DialogHelper.dismissSearchToast();
                    break;
                // Codes 2–4 come from HttpErrorInfo.ErrorInfo; the delete dialog exists only once a
                // delete was started, so without it the favourites list failed to load.
                case 2:
                    DialogHelper.dismissSearchToast();
                    if (dialog != null) dialog.dismiss();
                    Toast.makeText(CollectActivity.this, dialog != null ? "网络异常，删除失败" : "网络异常，请检查网络设置", Toast.LENGTH_LONG)
                            .show();
                    break;
                case 3:
                    DialogHelper.dismissSearchToast();
                    if (dialog != null) dialog.dismiss();
                    Toast.makeText(CollectActivity.this, dialog != null ? "网络异常，删除失败" : "网络异常，请检查网络设置", Toast.LENGTH_LONG)
                            .show();
                    break;
                case 4:
                    DialogHelper.dismissSearchToast();
                    if (dialog != null) dialog.dismiss();
                    Toast.makeText(CollectActivity.this, dialog != null ? "网络异常，删除失败" : "网络异常，请检查网络设置", Toast.LENGTH_LONG)
                            .show();
                    break;
                // Redraws whichever adapter case 1 or 11 set, without reloading.
                case 6:
                    favoriteAdapter.notifyDataSetChanged();
                    break;
                // Server delete confirmed: the same index is dropped from the in-memory list
                // instead of reloading it.
                case 9:
                    list.remove(position);
                    favoriteAdapter.notifyDataSetChanged();
                    DialogHelper.dismissSearchToast();
                    dialog.dismiss();
                    break;
                case 10:
                    DialogHelper.dismissSearchToast();
                    dialog.dismiss();
                    Toast.makeText(CollectActivity.this, "删除失败,请稍候重试", Toast.LENGTH_LONG)
                            .show();
                    break;
                // Reloads from local storage after the logged-out delete. When nothing is left,
                // clearLocalCollection is called. A new adapter is set even for an empty list.
                case 11:
                    try {
                        list = appContext.getLocalCollection();
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                    if (list.size() == 0) {
                        appContext.clearLocalCollection();
                    }
                    favoriteAdapter = new FavoriteAdapter(CollectActivity.this, listView, mHandler);
                    listView.setAdapter(favoriteAdapter);
                    DialogHelper.dismissSearchToast();
                    dialog.dismiss();
                    break;
            }
        }
    };

    public void getFavorite() {

        // Cleared on the main thread before the worker starts, so the list stays empty until the
        // load finishes.
        list.clear();
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                // Code 1 is posted once getFavoritelist returns, even after a failure, so an error
                // code is followed by 1.
                getFavoritelist(start, limit);
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        });

    }

    /**
     * 收藏课程列表
     */
    public void getFavoritelist(int start, int limit) {
        // With start 1 and limit 0 the query ends in start=1&limit=0&query=1.
        String url = URLs.MObileURL + "myFavorite.do?action=list&start=" + start + "&limit=" + limit +
                "&query=1";
        System.out.println("--------------------------------" + url);
        try {
            String json = appContext.getFavoritelist(url);
            // A null or empty body skips parsing and posts no error code.
            if (null != json && !"".equals(json)) {

                JsonUtil.FavoriteInfoJson(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message m = new Message();
            // HttpErrorInfo maps the exception text to a handler code; the handler's note places
            // these at 2–4.
            m.what = HttpErrorInfo.ErrorInfo(e.toString());
            mHandler.sendMessage(m);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int pos, long id) {
        if (CheckNet()) {
            System.out.println("sssssssssssssssssssssssssssssssssssss");
            Intent intent = new Intent(this, CourseDetailActivity.class);
            // The id is sent as a String extra, "course_id".
            intent.putExtra("course_id", list.get(pos).courseId + "");

            startActivity(intent);
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
        }
    }

    public boolean CheckNet() {
        ConnectivityManager manager = (ConnectivityManager) this
                .getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();

        // No active network, or one that reports itself unavailable, counts as offline.
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page to the analytics SDK; onPause closes the same session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 根据课程id删除课程收藏
     */
    public String delectcourseFavorite(int id) {
        String delecturl = URLs.MObileURL + "changeFavorite.do?action=deleteCourseFromFavourite&id=" +
                id;
        URL urLs;
        String info = "";
        try {
            urLs = new URL(delecturl);

            // Plain GET carrying the stored cookie and a fixed User-Agent; only the read timeout
            // is set, at 20 s.
            HttpURLConnection con = (HttpURLConnection) urLs
                    .openConnection();
            con.setReadTimeout(20000);
            con.setRequestProperty("Cookie", appContext.getProperty("cookie"));
            con.setRequestProperty("User-Agent", "ableskyapp");
            InputStreamReader inStream = new InputStreamReader(con
                    .getInputStream(), "UTF-8");
            BufferedReader buffer = new BufferedReader(inStream);
            String inputline = null;
            // Lines are joined without separators, which is enough for the caller's "true" search.
            while ((inputline = buffer.readLine()) != null) {
                info += inputline;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message m = new Message();
            m.what = HttpErrorInfo.ErrorInfo(e.toString());
            // On failure the error code goes to mHandler and the text read so far is returned, ""
            // when nothing was read.
            mHandler.sendMessage(m);
        }
        return info;
    }
}
