/*
 * Builds the dialog shown when the player quits. The quit button logs the user out and reports
 * true; the stay button dismisses the dialog and reports false. A list of shortcut rows sits
 * between them. Each row comes from a row of QUIT_ITEMS and is added only when the operate config
 * holds an action or a wap link for it. When none is added, a fallback row launches ActionRouter.
 * addItem inflates each row, binds its click listener and fills its label, background and
 * description.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

/**
 * Build quit-game dialog according to the operate config.
 */
public class QuitGameDialog {

  /**
   * Each row is {label string id, label background drawable id, description string id}, in the
   * order forum, strategy, gift, empty. The code picks rows by index 0 to 3, so the order must
   * stay as it is. The ids are resolved once, when the class is initialised.
   */
  public static final int[][] QUIT_ITEMS = {
      // 游戏论坛
      {ResUtils.getStringRes("m4399_ope_game_box_game_forum"),
          ResUtils.getDrawableRes("m4399_ope_shape_r4_green"),
          ResUtils.getStringRes("m4399_ope_quit_forum_description"),},
      // 新手攻略
      {ResUtils.getStringRes("m4399_ope_game_box_strategy"),
          ResUtils.getDrawableRes("m4399_ope_quit_strategy_label_bg"),
          ResUtils.getStringRes("m4399_ope_quit_strategy_description"),},
      // 游戏礼包
      {ResUtils.getStringRes("m4399_ope_game_box_gift"),
          ResUtils.getDrawableRes("m4399_ope_quit_gift_label_bg"),
          ResUtils.getStringRes("m4399_ope_quit_gift_description"),},
      // 敬请期待
      {ResUtils.getStringRes("m4399_ope_main_empty_title"),
          ResUtils.getDrawableRes("m4399_ope_quit_dialog_empty_label_bg"),
          ResUtils.getStringRes("m4399_ope_quit_empty_open_description"),},
  };

  /**
   * Returns the shared array itself, so writes through the result change QUIT_ITEMS.
   */
  public static int[][] getQuitItems() {
    return QUIT_ITEMS;
  }

  public void show(Activity activity, final OperateCenter.OnQuitGameListener listener) {
    AbsDialog.DialogParams params =
        new AbsDialog.DialogParams()
            .setWidthRes(ResUtils.getDimenRes("m4399_ope_quit_dialog_width"))
            .setNegativeButton(ResUtils.getStringRes("m4399_ope_quit_game"),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    // 退出游戏时也要注销用户。
                    AppContext.getInstance().logout();
                    // Logout runs first. Unlike the stay button, this handler does not dismiss the
                    // dialog itself.
                    listener.onQuitGame(true);
                  }
                })
            .setPositiveButton(ResUtils.getStringRes("m4399_ope_quit_stay_at_game"),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    listener.onQuitGame(false);
                  }
                })
            .setLayoutRes(ResUtils.getLayoutRes("m4399_ope_quit_dialog"));
    new ActionDialog(activity, params) {
      @Override
      public void setupContent() {
        LinearLayout llItemsContainer =
            findViewById(ResUtils.getIdRes("m4399_ope_id_ll_quit"));

        final ConfigResponse.OperateConfig config = AppContext.getInstance().getOperateConfig();

        // If none of these items is added, display the empty item.
        final boolean isVisible = addForumItem(llItemsContainer, config)
            | addStrategyItem(llItemsContainer, config)
            | addGiftItem(llItemsContainer, config);
        // The three adds are joined with a non-short-circuit |, so every available item is added;
        // with || the first true result would skip the rest.
        if (!isVisible) {
          addEmptyItem(llItemsContainer);
        }
      }

      private void addEmptyItem(LinearLayout llItemsContainer) {
        // The chosen description is written into the shared QUIT_ITEMS row, so it stays changed
        // for later dialogs until this line writes it again.
        int[] emptyItem = getQuitItems()[3];
        emptyItem[2] = ActivityUtils.isGameBoxAvailable()
            ? ResUtils.getStringRes("m4399_ope_quit_empty_open_description")
            : ResUtils.getStringRes("m4399_ope_game_box_empty_description");

        addItem(llItemsContainer, emptyItem, new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dismiss();
            // The dialog is dismissed first, then an ActionRouter with no url or title set is
            // launched for the activity.
            new ActionRouter().launch(activity);
          }
        });
      }

      private boolean addForumItem(LinearLayout llItemsContainer, final ConfigResponse.OperateConfig config) {
        // Game circle is hidden when no valid action and wap.
        final boolean isGameCircleReady = EmptyChecker.hasAnyContent(config.gameCircleAction,
            config.gameCircleWap);
        // The row shows if either gameCircleAction or gameCircleWap has content, yet the click
        // passes only gameCircleWap to the router.
        if (isGameCircleReady) {
          addItem(llItemsContainer, getQuitItems()[0],
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // Each row records its own stats id before routing: 30 for the forum, 31 for the
                  // strategy and 32 for the gift.
                  ActionStats.record(30);
                  new ActionRouter()
                      .asForum()
                      .url(config.gameCircleWap)
                      .start(activity);
                }
              }
          );
        }
        return isGameCircleReady;
      }

      private boolean addStrategyItem(LinearLayout llItemsContainer, final ConfigResponse.OperateConfig config) {
        // Strategy is hidden when no valid action and wap.
        final boolean isStrategyReady = EmptyChecker.hasAnyContent(config.raidersAction,
            config.raidersWap);
        if (isStrategyReady) {
          addItem(llItemsContainer, getQuitItems()[1],
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  ActionStats.record(31);
                  new ActionRouter()
                      .url(config.raidersWap)
                      .asStrategy()
                      .start(activity);
                }
              }
          );
        }
        return isStrategyReady;
      }

      private boolean addGiftItem(LinearLayout llItemsContainer, final ConfigResponse.OperateConfig config) {
        final String giftAction = config.giftAction;
        // Gift item is hidden when no valid action and wap.
        final boolean isGiftItemReady = EmptyChecker.hasAnyContent(giftAction, config.giftWap);
        if (isGiftItemReady) {
          addItem(llItemsContainer, getQuitItems()[2],
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  ActionStats.record(32);
                  // Unlike the other rows, the gift route uses the gift action string as its
                  // title.
                  new ActionRouter()
                      .url(config.giftWap)
                      .title(giftAction)
                      .start(activity);
                }
              }
          );
        }
        return isGiftItemReady;
      }
    }.show();
  }

  /**
   * Rows are appended in call order. The first row added to an empty container has its divider
   * hidden, because getChildCount is 1 right after adding it.
   */
  private void addItem(LinearLayout llItemsContainer, int[] item, View.OnClickListener listener) {
    View view = SdkContext.inflate(ResUtils.getLayoutRes("m4399_ope_quit_item"));
    view.setOnClickListener(listener);
    llItemsContainer.addView(view);

    TextView tvLabel = view.findViewById(ResUtils.getIdRes("m4399_ope_id_tv_quit_ic"));
    tvLabel.setText(item[0]);
    tvLabel.setBackgroundResource(item[1]);

    TextView tvContent = view.findViewById(ResUtils.getIdRes("m4399_ope_id_tv_quit_content"));
    tvContent.setText(item[2]);

    if (llItemsContainer.getChildCount() == 1) {
      view.findViewById(ResUtils.getIdRes("m4399_id_divider")).setVisibility(View.GONE);
    }
  }
}
