/*
 * Lets the user pick up to selectLimited images from external storage. A background thread queries
 * MediaStore for JPEG, PNG and BMP images, newest first, and collects paths of files that still
 * exist into picList. It then messages the handler, which dismisses the waiting dialog and builds
 * the grid on the UI thread. Tapping a grid item toggles it in selectedList within the limit. The
 * header's complete button returns selectedList as "pic_list" with result code FROM_ALBUM.
 */
package com.vellanex.shixin.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellanex.shixin.R;
import com.vellanex.shixin.adapter.CommonAdapter;
import com.vellanex.shixin.adapter.ViewHolder;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.de_ph_choosepic)
public class ChoosePictureActivity extends BaseActivity {


    @ViewInject(R.id.grid_view)
    private GridView gridView;

    @ViewInject(R.id.txt_total)
    private TextView txtTotal;

    /**
     * Written by MineThread and read by the handler after the thread's message arrives.
     */
    private ArrayList<String> picList = new ArrayList<>();

    /**
     * Paths chosen so far, in the order they were tapped; never longer than selectLimited.
     */
    private ArrayList<String> selectedList = new ArrayList<>();

    // 限制选择多少张照片
    private int selectLimited = 1;

    @Override
    protected void init() {

        setTitle(R.string.from_album);
        onRightClick(R.string.complete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is returned even when empty.
                Intent intent = new Intent();
                intent.putStringArrayListExtra("pic_list", selectedList);
                setResult(Constants.ResultCode.FROM_ALBUM, intent);
                finish();
            }
        });
        // The caller sets the limit through the "select_limited" extra, which defaults to 1.
        selectLimited = getIntent().getIntExtra("select_limited", 1);
        getImages();
    }

    MineThread mThread;

    class MineThread extends Thread {

        @Override
        public void run() {
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = ChoosePictureActivity.this.getContentResolver();
            // Only the three listed MIME types are matched, sorted by DATE_ADDED descending so the
            // newest images come first.
            Cursor mCursor = mContentResolver.query(mImageUri, null,
                    "mime_type=? or mime_type=? or mime_type=?",
                    new String[]{"image/jpeg", "image/png", "image/bmp"},
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (mCursor.moveToNext()) {
                String path = mCursor
                        .getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                File file = new File(path);
                // Paths whose file no longer exists are skipped, as are repeated paths.
                if(file.exists() && !picList.contains(path)){
                    picList.add(path);
                }
            }
            mCursor.close();
            // handleMessage does not check the message's what value, so any message sent here
            // triggers the grid build.
            handler.sendEmptyMessage(272);
        }
    }

    private void getImages() {
        // Without mounted external storage, only a toast appears and the grid stays empty.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            progressDialog.show();
            mThread = new MineThread();
            mThread.start();
        } else {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mThread = null;
    }

    /**
     * Created with the no-argument constructor while the activity is built, so handleMessage runs
     * on the UI thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            progressDialog.dismiss();
            // An empty result leaves the grid without an adapter.
            if (picList == null || picList.size() == 0) {
            } else {
                gridView.setAdapter(new CommonAdapter<String>(ChoosePictureActivity.this, picList, R.layout.de_ph_grid_item) {
                    @Override
                    public void convert(final ViewHolder holder, final String item) {
                        holder.setRemoteImage(R.id.image_view, item);
                        holder.setOnClickListener(R.id.image_button_selected, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 添加选中的图片
                                if (selectedList.contains(item)) {
                                    // Tapping a selected picture always deselects it. An
                                    // unselected one is added only while fewer than selectLimited
                                    // are chosen; otherwise a toast gives the limit.
                                    selectedList.remove(item);
                                    holder.setImageResource(R.id.image_button_selected, R.mipmap.picture_unselected);
                                } else if (selectedList.size() < selectLimited) {
                                    selectedList.add(item);
                                    holder.setImageResource(R.id.image_button_selected, R.mipmap.pictures_selected);
                                } else {
                                    ToastUtils.showShort(ChoosePictureActivity.this, "最多只能选择：" + selectLimited + "张照片！");
                                }
                                // The count label is updated after every tap, including a rejected
                                // one.
                                txtTotal.setText((selectedList.size()) + "张");
                            }
                        });
                        // The icon is set from selectedList on every bind, so it reflects the list
                        // rather than any earlier state of the row view.
                        if (selectedList.contains(item)) {
                            holder.setImageResource(R.id.image_button_selected, R.mipmap.pictures_selected);
                        } else {
                            holder.setImageResource(R.id.image_button_selected, R.mipmap.picture_unselected);
                        }
                    }
                });
            }
        }
    };
}
