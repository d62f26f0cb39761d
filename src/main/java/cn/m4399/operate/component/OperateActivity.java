package cn.m4399.operate.component;

import cn.m4399.operate.support.app.AbsActivity;

/**
 * The SDK's one screen host: shows the entry fragment AbsActivity.ActivityStarter names
 * (login page, web pages, recharge pages).
 */
public class OperateActivity extends AbsActivity {
}
