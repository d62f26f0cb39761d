package cn.m4399.operate.aga.auth;

import cn.m4399.operate.support.app.HtmlFragment;

/**
 * The web page where players without a mainland id card verify their identity (the page does the
 * work; the url comes from the real-name popup's foreign link).
 */
public class ForeignFragment extends HtmlFragment {
}
