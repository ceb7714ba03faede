/*
 * Collects a reply's text and up to nine photos, posts them with OaAsyncTask under the funcType
 * passed in, and returns the server's echo of the reply to the caller. The intent supplies rec,
 * sourceid, secoundReplay, operation and isAllowEmpty; the optional ones that are absent become
 * empty strings. Both the flat title bar's save button and the submit menu item run checkData
 * before Reply. The photo list is shared by the picker, the browser, the delete dialog and the
 * request, and it is replaced wholesale whenever the picker returns.
 */
package com.nordenia.wlbcommon.oa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.companyplatform.SelectMediaActivity;
import com.nordenia.wlbcommon.model.ReplayModel;
import com.nordenia.wlbcommon.task.OaAsyncTask;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbmiddleware.view.HorizontalPhotoDisplay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyActivity extends ActivitySupportParent implements View.OnClickListener {

    EditText edit_context;
    String rec;
    String sourceid;
    String secoundReplay;
    String operation;
    String funcType;

    HorizontalPhotoDisplay photoDisplay;
    /**
     * Local file paths of the attached photos, in display order; this same list is sent with the
     * request.
     */
    ArrayList<String> photos = new ArrayList<>();

    /**
     * When true, an empty or whitespace-only reply may be sent.
     */
    boolean isAllowEmpty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWlbMiddlewareApplication().addActivity(this);
        setContentView(R.layout.activity_reply);
        String title;
        // Uses the caller's title if given, else the default label.
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        } else {
            title = "回复";
        }

        if (WlbMiddlewareApplication.THEMES.equals("flattheme")) {
            initBOTitleBar(title);
        } else {
            getActionBar().setTitle(title);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setInitView();
    }

    private void initBOTitleBar(String title) {

        FlatTitleWithScan(title);
        getScanButton().setBackgroundResource(R.drawable.actionbar_actionbutton_save_flattheme);
        getScanButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeKeybord();
                if (checkData()) {
                    Reply();
                }
            }
        });
    }

    private void setInitView() {
        edit_context = (EditText) findViewById(R.id.edit_context);

        // funcType and rec are read without defaults, so they stay null when the caller omits
        // them.
        funcType = getIntent().getStringExtra("funcType");
        rec = getIntent().getStringExtra("rec");
        if (getIntent().hasExtra("sourceid")) {
            sourceid = getIntent().getStringExtra("sourceid");
        } else {
            sourceid = "";
        }
        isAllowEmpty = getIntent().getBooleanExtra("isAllowEmpty", false);

        if (getIntent().hasExtra("secoundReplay")) {
            secoundReplay = getIntent().getStringExtra("secoundReplay");

        } else {
            secoundReplay = "";
        }
        if (getIntent().hasExtra("operation")) {
            operation = getIntent().getStringExtra("operation");

        } else {
            operation = "";
        }
        initPhotoDisplay();
    }

    private void initPhotoDisplay() {
        photoDisplay = (HorizontalPhotoDisplay) findViewById(R.id.hp);
        photoDisplay.setOnImageClick(new HorizontalPhotoDisplay.OnImgClick() {
            @Override
            public void onClick(View v) {
                // Each thumbnail's tag holds its index in photos, which both the browser and the
                // delete dialog use.
                int position = (int) v.getTag();
                imagesBrows(position);
            }
        });
        photoDisplay.setmOnImageLongClick(new HorizontalPhotoDisplay.OnImgLongClick() {
            @Override
            public boolean onLongClick(View v) {
                int position = (int) v.getTag();
                showDeletePhotoDialog(position);
                return true;
            }
        });

        Button tochoosepic = (Button) findViewById(R.id.tochoosepic);
        tochoosepic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                choosePhoto();
            }
        });
    }

    private void imagesBrows(int index) {
        Intent intent = new Intent();
        // The browser receives the whole list with its size and the tapped index, so it can page
        // between all the photos.
        intent.putExtra("photopaths", photos);
        intent.putExtra("piclength", photos.size());
        intent.putExtra("index", index);
        intent.setClass(mContext, ImageBrowseActivity.class);
        mContext.startActivity(intent);

    }

    private void showDeletePhotoDialog(final int index) {
        // index is final because the dialog's listener uses it after this method returns; nothing
        // is removed unless OK is pressed.
        AlertDialog dlg = new AlertDialog.Builder(mContext)
                .setTitle(R.string.delete_confirm_title)
                .setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The path is read before removal and, after the display is updated, the
                        // file is deleted only if it is the picker's own copy: a photo picked by its
                        // path is the user's original.
                        String path = photos.get(index);
                        photos.remove(index);
                        photoDisplay.setmPaths(photos);
                        if (ImageTools.isPickerCopy(mContext, path))
                            ImageTools.deletePhoto(path);

                    }
                }).setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).create();

        dlg.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(mContext);
        inflater.inflate(R.menu.menu_reply, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_submit) {
            closeKeybord();

            // A failed check returns without calling the superclass, leaving the text as typed.
            if (!checkData()) {
                return false;
            }
            Log.v("photos-----------------", photos.toString());
            Reply();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The current selection is passed so the picker can show it, with at most 9 items allowed.
     */
    private void choosePhoto() {
        Intent intent = new Intent(this, SelectMediaActivity.class);
        intent.putExtra("definecamera", false);
        intent.putExtra("maxmediacount", 9);
        intent.putExtra("selectedpahts", photos);
        startActivityForResult(intent, 60);
    }

    private void Reply() {
        try {
            OaAsyncTask asyncTask = new OaAsyncTask(mContext, funcType, photos,
                    getJSONString(), new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

                @Override
                public void doHttpSucess(JSONObject result) {

                    try {
                        ToastUtil.showMessage(mContext, result.getString("message"));
                        // Only code 0 builds the reply and closes the screen. Any other code
                        // leaves the screen open after the server's message has been shown.
                        if (result.getInt("code") == 0) {
                            ReplayModel replay = new ReplayModel();
                            replay.id = result.getString("rec");
                            replay.sourceid = result.getString("sourceid");
                            // A reply to a second user is labelled as "username 回复
                            // secondaryusername"; otherwise only the username is used.
                            if (result.getString("secondaryusername").equals("")) {
                                replay.author = result.getString("username");
                            } else {
                                replay.author = result.getString("username") + " 回复 " + result.getString("secondaryusername");
                            }
                            replay.authorid = result.getString("replayid");
                            replay.context = result.getString("content");
                            // The reply time is formatted with an empty noticefrom.
                            replay.date = CommonUtil.DateTimeToNoticeString("", new Date(result.getLong("replaytime")));
                            replay.haspicture = result.getBoolean("haspicture");
                            replay.picpath = result.getString("picpath");
                            replay.picname = result.getString("picname");
                            Log.i("公告回复++++++++++", "haspic:" + result.getBoolean("haspicture") + " picpath:" + result.getString("picpath") + "picname:" + result.getString("picname"));
                            String picpath = result.getString("userpicpath");
                            String picname = result.getString("userpicname");
                            // The avatar URL follows the same rule as in the notice list: both
                            // parts must be non-empty, and only the name is encoded.
                            if (!picpath.equals("") && !picname.equals("")) {
                                replay.authorpicurl = ImageTools.getServerImageUrl(picpath + URLEncoder.encode(picname, "UTF-8"), mContext);
                            } else {
                                replay.authorpicurl = "";
                            }
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("reply", replay);
                            intent.putExtras(bundle);
                            // The caller reads the new reply from the "reply" extra of the
                            // RESULT_OK intent.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
            asyncTask.execute(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request body from the intent's identifiers plus the trimmed text. A JSONException
     * leaves the keys put before it in place.
     */
    private JSONObject getJSONString() {
        JSONObject notice = new JSONObject();
        try {
            notice.put("rec", rec);
            notice.put("sourceid", sourceid);
            notice.put("secoundreplay", secoundReplay);
            notice.put("operation", operation);
            notice.put("content", edit_context.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notice;
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 60:
                    if (data != null) {
                        // The picker returns the full chosen list, which replaces the old one
                        // rather than being appended to it. Without data, the previous photos
                        // stay.
                        photos = data.getStringArrayListExtra("originalphotopaths");
                        photoDisplay.setmPaths(photos);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The network is checked first, so being offline shows the network error even when the text is
     * empty.
     */
    private boolean checkData() {
        if (!WlbMiddlewareApplication.getInstance().isNetworkAvailable()) {
            ToastUtil.showMessage(mContext, R.string.network_error);
            return false;
        }

        // The text is trimmed, so "   " counts as empty and is refused unless isAllowEmpty is set.
        String context = edit_context.getText().toString().trim();
        if (!isAllowEmpty && context.length() == 0) {
            Toast.makeText(mContext,
                    R.string.SendNotice_msg_wrongnullcontent, Toast.LENGTH_LONG)
                    .show();
            edit_context.setFocusable(true);
            return false;
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AlertDialog dlg;
        // 判断触摸的是back键放时另其做相应的处理
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果是back键，则做相应处理退出操作
            dlg = new AlertDialog.Builder(mContext)
                    .setTitle(
                            R.string.exit_hint_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            }).show();
            dlg.show();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(this, "ReplyActivityp");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "ReplyActivityp");
    }
}
