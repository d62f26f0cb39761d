/*
 * Web fragment that switches its host activity to full screen once the base class has built the
 * view.
 */
package cn.m4399.operate.component;

import android.os.Bundle;
import android.view.View;

import cn.m4399.operate.OrientationUtils;
import cn.m4399.operate.support.app.HtmlFragment;

public class HtmlFullScreenFragment extends HtmlFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        OrientationUtils.setFullScreen(getActivity());
    }
}
