/*
 * Dialog that shows a picture preview and a grid of share channels. When no picture path is given,
 * a tip is shown, tapping the preview opens the system image picker with REQUEST_PICK_IMAGE (the
 * result goes to the activity), and a mask is shown over the channels. The game-store channel is
 * always listed, and QQ, Weibo and WeChat are listed only when their packages are installed. A
 * tapped channel is matched by its localized name and then either starts ActionRouter or sends an
 * ACTION_SEND image intent whose stream is a MediaStore Uri from getMediaUri.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog {

    public final ImageView imageView;
    /**
     * 分享渠道遮罩，无图片时显示
     */
    public final View maskView;

    /**
     * Explicit activities targeted for WeChat and QQ shares, used with startComponentShare.
     */
    public static final String WECHAT_SHARE_ACTIVITY = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    public static final String QQ_JUMP_ACTIVITY = "com.tencent.mobileqq.activity.JumpActivity";
    /**
     * Request code passed to startActivityForResult when picking an image; the picked result is
     * delivered to the host activity.
     */
    public static final int REQUEST_PICK_IMAGE = 8888;

    public ShareDialog(final Activity activity, final String picture) {
        super(activity, ResUtils.style("m4399.Theme.Dialog.Base"));
        setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(activity).inflate(ResUtils.layout("m4399_ope_share_dialog"), null, false);
        setContentView(contentView);

        ImageView closeIv = contentView.findViewById(ResUtils.id("m4399_ope_share_iv_close"));
        imageView = contentView.findViewById(ResUtils.id("m4399_ope_share_iv_pic"));
        View tvTip = contentView.findViewById(ResUtils.id("m4399_ope_share_tv_tip"));
        // 没有截图的时候需要提示
        tvTip.setVisibility(TextUtils.isEmpty(picture) ? View.VISIBLE : View.GONE);
        GridView gvChannel = contentView.findViewById(ResUtils.id("m4399_ope_share_gv_channel"));
        maskView = contentView.findViewById(ResUtils.id("m4399_ope_share_view_channel_mask"));

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        bindPreview(activity, picture);
        setupChannels(activity, picture, gvChannel);
    }

    private void bindPreview(final Activity activity, final String picture) {
        if (TextUtils.isEmpty(picture)) {
            imageView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
                }
            });
            maskView.setVisibility(View.VISIBLE);
        } else {
            Uri imgUri;
            // From Android Q on, the preview uses a MediaStore content Uri; older versions load
            // the file Uri directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imgUri = getMediaUri(activity, new File(picture));
            } else {
                imgUri = Uri.fromFile(new File(picture));
            }

            imageView.setImageURI(imgUri);
        }
    }

    private void setupChannels(final Activity activity, final String picture, GridView gvChannel) {
        // The game-store channel is added first and unconditionally. The others are appended in
        // the order QQ, Weibo, WeChat.
        final List<ShareChannelItem> channels = new ArrayList<>();
        channels.add(new ShareChannelItem(
                        ResUtils.getString(ResUtils.string("m4399_ope_share_game_store")),
                        ResUtils.drawable("m4399_ope_share_gamebox_icon")
                )
        );
        if (FileUtils.isPackageInstalled("com.tencent.mobileqq")) {
            channels.add(new ShareChannelItem(
                            ResUtils.getString(ResUtils.string("m4399_ope_share_qq")),
                            ResUtils.drawable("m4399_ope_share_qq_icon")
                    )
            );
        }
        if (FileUtils.isPackageInstalled("com.sina.weibo")) {
            channels.add(new ShareChannelItem(
                            ResUtils.getString(ResUtils.string("m4399_ope_share_WeiBo")),
                            ResUtils.drawable("m4399_ope_share_weibo_icon")
                    )
            );
        }
        if (FileUtils.isPackageInstalled("com.tencent.mm")) {
            channels.add(new ShareChannelItem(
                            ResUtils.getString(ResUtils.string("m4399_ope_share_wechat")),
                            ResUtils.drawable("m4399_ope_share_weixin")
                    )
            );
        }
        // The grid uses one column per channel, so with QQ and WeChat installed it has 3 columns
        // in a single row.
        gvChannel.setNumColumns(channels.size());
        CheckableListAdapter adapter = new CheckableListAdapter(
                gvChannel, channels, ShareChannelViewHolder.class,
                ResUtils.layout("m4399_ope_share_channel_item")
        );
        gvChannel.setAdapter(adapter);
        gvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareChannelItem item = (ShareChannelItem) parent.getAdapter().getItem(position);
                // Channels are told apart by comparing the item name with the same string resource
                // used to build them, so both sides stay in step when the text changes.
                if (item.name.equals(ResUtils.getString(ResUtils.string("m4399_ope_share_game_store")))) {// 游戏商店
                    new ActionRouter()
                            .setPicture(picture)
                            .start(activity);
                } else if (item.name.equals(ResUtils.getString(ResUtils.string("m4399_ope_share_qq")))) {// QQ
                    // Installation is checked again at click time through ActivityUtils; when it
                    // reports the app missing, a toast is shown instead.
                    if (ActivityUtils.isQQInstalled()) {
                        startComponentShare(activity, "com.tencent.mobileqq", QQ_JUMP_ACTIVITY, picture);
                    } else {
                        ToastUtils.show(ResUtils.string("m4399_ope_share_install_qq_worn"));
                    }
                } else if (item.name.equals(ResUtils.getString(ResUtils.string("m4399_ope_share_WeiBo")))) {// 微博
                    if (ActivityUtils.isWeiboInstalled()) {
                        // Weibo gets an intent limited to its package rather than an explicit
                        // activity, so the system picks the matching activity inside it.
                        activity.startActivity(createShareIntent(activity, picture).setPackage("com.sina.weibo"));
                    } else {
                        ToastUtils.show(ResUtils.string("m4399_ope_share_install_WeiBo"));
                    }
                } else if (item.name.equals(ResUtils.getString(ResUtils.string("m4399_ope_share_wechat")))) {// Wechat
                    if (ActivityUtils.isWechatInstalled()) {
                        startComponentShare(activity, "com.tencent.mm", WECHAT_SHARE_ACTIVITY, picture);
                    } else {
                        ToastUtils.show(ResUtils.string("m4399_ope_share_install_wechat_worn"));
                    }
                }
            }
        });
    }

    /**
     * Sends the image share intent directly to the named activity of the given package.
     */
    private void startComponentShare(Activity activity, String componentPkgName, String componentClsName, String picture) {
        Intent intent = createShareIntent(activity, picture);
        ComponentName componentName = new ComponentName(componentPkgName, componentClsName);
        intent.setComponent(componentName);
        activity.startActivity(intent);
    }

    private Uri getMediaUri(final Context context, final File file) {
        Uri imgUri = null;
        String imgPath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ", new String[]{imgPath}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                imgUri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), id + "");
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }

        if (imgUri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, imgPath);
            imgUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return imgUri;
    }

    private Intent createShareIntent(final Activity activity, String picture) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The generic image type lets any image-accepting target handle the intent.
        intent.setType("image/*");
        Uri imgUri = getMediaUri(activity, new File(picture));
        intent.putExtra(Intent.EXTRA_STREAM, imgUri);
        return intent;
    }

    /**
     * Binds one channel cell; the extra label is shown only on the game-store item.
     */
    public static class ShareChannelViewHolder extends BaseViewHolder<ShareChannelItem> {
        public ImageView icon;
        public TextView name;
        public TextView label;

        @Override
        public void bindViews(View view) {
            icon = view.findViewById(ResUtils.id("m4399_ope_share_item_iv"));
            name = view.findViewById(ResUtils.id("m4399_ope_share_item_tv"));
            label = view.findViewById(ResUtils.id("m4399_ope_share_item_tv_label"));
        }

        @Override
        public void bind(int position, ShareChannelItem item) {
            icon.setImageResource(item.icon);
            name.setText(item.name);
            label.setVisibility(item.name.equals(ResUtils.getString(ResUtils.string("m4399_ope_share_game_store"))) ? View.VISIBLE : View.GONE);
        }
    }
}
