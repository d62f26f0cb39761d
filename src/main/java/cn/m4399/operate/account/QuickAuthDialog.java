/*
 * Shows the login items that the quick-login library offers, as a dialog with a title, a tip that
 * counts the items, a list and a close icon. Rows are built by CheckableListAdapter through
 * AccountItemHolder. Tapping a row's login view calls register() on that item and dismisses the
 * dialog. The close icon cancels instead, so only a caller's OnCancelListener, such as the one
 * LoginFlow sets, learns that the user backed out. The items list is kept by reference, not
 * copied.
 */
package cn.m4399.operate.account;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.BaseViewHolder;
import cn.m4399.operate.CheckableListAdapter;
import cn.m4399.operate.ConfigInfo;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.network.ImageLoader;
import cn.m4399.operate.support.network.NetworkImageView;

import java.util.List;

public class QuickAuthDialog extends AlertDialog {
    public final String title;
    public final List<ConfigInfo> items;

    /**
     * Only stores the arguments; no view exists until onCreate runs at the first show. The theme
     * comes from a style resource looked up by name.
     */
    public QuickAuthDialog(Context context, String title, List<ConfigInfo> items) {
        super(context, ResUtils.getStyle("m4399.Theme.Dialog.Base"));

        this.title = title;
        this.items = items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tip text gets items.size() as its argument, so three items format the tip with 3.
        setContentView(ResUtils.getLayout("m4399_ope_quick_auth"));
        ((TextView) findViewById(ResUtils.getId("m4399_ope_id_tv_title"))).setText(title);
        ((TextView) findViewById(ResUtils.getId("m4399_ope_id_tv_content"))).setText(
                ResUtils.format(ResUtils.getString("m4399_ope_account_quick_auth_choice_tip"), items.size())
        );

        final ListView lvItems = (ListView) findViewById(ResUtils.getId("m4399_ope_id_lv"));
        // Blank footer with a bottom padding of 20dp.
        final LinearLayout blankFooter = new LinearLayout(getContext());
        // Converts 20 dp to pixels for the current screen, so a density of 2.0 gives 40 px and 3.0
        // gives 60 px.
        blankFooter.setPadding(0, 0, 0, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources()
                        .getDisplayMetrics()));
        // The footer is added before setAdapter, because older Android versions reject
        // addFooterView once an adapter is set.
        lvItems.addFooterView(blankFooter);

        lvItems.setAdapter(
                new CheckableListAdapter<ConfigInfo>(
                        lvItems, items, AccountItemHolder.class,
                        ResUtils.getLayout("m4399_ope_quick_auth_item")
                ) {
                    @Override
                    public View getView(final int position, View convertView,
                                        ViewGroup parent) {
                        // The listener is set again on every call, so a recycled row always acts
                        // on the position it now shows rather than the one it was first built for.
                        convertView = super.getView(position, convertView, parent);
                        convertView.findViewById(ResUtils.getId("m4399_ope_id_tv_login"))
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // register() runs before dismiss(). Because dismiss() does
                                        // not count as a cancel, the cancel listener stays silent
                                        // on this path.
                                        items.get(position).register();
                                        QuickAuthDialog.this.dismiss();
                                    }
                                });

                        return convertView;
                    }
                }
        );

        findViewById(ResUtils.getId("m4399_ope_id_iv_close"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cancel() calls any OnCancelListener and then dismisses the dialog, which
                        // is the path that reports a user cancellation.
                        cancel();
                    }
                });
    }

    /**
     * bindViews looks up the avatar, title and label views of one row. bind then fills them from
     * one ConfigInfo and its position.
     */
    public static class AccountItemHolder extends BaseViewHolder<ConfigInfo> {

        public NetworkImageView avatar;
        public TextView titleView;
        public TextView latestLabel;

        @Override
        public void bindViews(View view) {
            avatar = (NetworkImageView) view.findViewById(ResUtils.getId("m4399_ope_id_img_avatar"));
            titleView = (TextView) view.findViewById(ResUtils.getId("m4399_ope_id_tv_title"));
            latestLabel = (TextView) view.findViewById(ResUtils.getId("m4399_ope_id_tv_latest_label"));
        }

        @Override
        public void bind(int position, ConfigInfo data) {
            // The avatar URL is taken from getToken(). It is cached in memory and on disk and sent
            // with a referer header. The default avatar is shown both while the image loads and
            // when loading fails.
            ImageLoader.create(ImageLoader.MODE_MEMORY_AND_DISK)
                    .setUrl(data.getToken())
                    .addHeader("referer", "example")
                    .setDefaultResId(ResUtils.getDrawable("m4399_ope_avatar_default"))
                    .setErrorResId(ResUtils.getDrawable("m4399_ope_avatar_default"))
                    .setTransformations(new ImageLoader.ImageTransformation() {
                        @Override
                        public Drawable apply(BitmapDrawable src) {
                            Bitmap bmp = src.getBitmap();
                            RoundedBitmapDrawable bmpDrawable = RoundedBitmapDrawableFactory.create(
                                    ResUtils.getResources(),
                                    bmp
                            );
                            // A radius equal to the full width is more than half of each side, so
                            // a square bitmap is drawn as a circle; a 120 px image gets radius
                            // 120, and 60 would already be enough.
                            bmpDrawable.setCornerRadius(bmp.getWidth());
                            bmpDrawable.setAntiAlias(true);
                            bmpDrawable.setDither(true);
                            return bmpDrawable;
                        }
                    })
                    .into(avatar);
            // The row title is the item's getScheme() value.
            titleView.setText(data.getScheme());
            // Only the first row shows the latest label. INVISIBLE, unlike GONE, keeps the label's
            // space so all rows keep the same layout.
            latestLabel.setVisibility(position == 0 ? TextView.VISIBLE : TextView.INVISIBLE);
        }
    }

}
