/*
 * Maps payment channel ids to ChannelModel subclasses in two tables and instantiates them. The
 * main table serves the first screen, and the alt table serves the follow-up screen that
 * NextStepChannel opens with TYPE_ALT. Each subclass sets its layout, inflater, confirm text and
 * confirm action in an instance initializer. A subclass initializer runs after its parent's, so it
 * overrides what it assigns and inherits the rest. Card channels copy the card fields into order
 * extras before calling the pay implementation; CardChannel first asks for a warning confirmation,
 * and PluralCardChannel first checks whether the channel is under maintenance.
 */
package cn.m4399.operate.recharge.channel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import cn.m4399.operate.ChannelModel;
import cn.m4399.operate.Instances;
import cn.m4399.operate.Order2;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Registry;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.channel.inflate.CardRechargePanel;
import cn.m4399.operate.recharge.channel.inflate.CouponChannelInflater;
import cn.m4399.operate.recharge.channel.inflate.RechargePanel;
import cn.m4399.operate.recharge.status.PayStatusInfo;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.AbsFragment;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.component.SimpleTextWatcher;

public class ChannelFactory {
    public static final int TYPE_MAIN = 0;
    /**
     * createChannel treats any type other than TYPE_MAIN as this alt table.
     */
    public static final int TYPE_ALT = 1;
    /**
     * Ids 222 and 160 to 163 open a next step at the main level and resolve to card channels at
     * the alt level; ids listed only here have no alt entry.
     */
    public static final ChannelMap mainChannels = new ChannelMap()
            .put("0", ChannelFactory.EntryChannel.class)
            .put("39", ChannelFactory.EntryChannel.class)
            .put("54", ChannelFactory.EntryChannel.class)
            .put("77", ChannelFactory.EntryChannel.class)
            .put("126", ChannelFactory.EntryChannel.class)
            .put("136", ChannelFactory.EntryChannel.class)
            .put("222", ChannelFactory.NextStepChannel.class)
            .put("160", ChannelFactory.NextStepChannel.class)
            .put("161", ChannelFactory.NextStepChannel.class)
            .put("162", ChannelFactory.NextStepChannel.class)
            .put("163", ChannelFactory.NextStepChannel.class);
    public static final ChannelMap altChannels = new ChannelMap()
            .put("222", ChannelFactory.CardChannel.class)
            .put("160", ChannelFactory.CardChannel.class)
            .put("161", ChannelFactory.PluralCardChannel.class)
            .put("162", ChannelFactory.PluralCardChannel.class)
            .put("163", ChannelFactory.PluralCardChannel.class);

    /**
     * An id missing from the selected table yields a null class for Instances.create; bindChannel
     * runs only when a channel was built.
     */
    public ChannelModel createChannel(String channelId, int type) {
        // Instantiates the channel class registered for the id in the selected table.
        ChannelModel channel = Instances.create(
                (type == ChannelFactory.TYPE_MAIN
                        ? ChannelFactory.mainChannels
                        : ChannelFactory.altChannels).get(channelId, null));
        if (channel != null) {
            channel.bindChannel(channelId);
        }
        return channel;
    }

    /**
     * put returns this so registrations can be chained in the static initializers.
     */
    public static class ChannelMap
            extends Registry<String, Class<? extends ChannelModel>> {
        public ChannelMap() {
        }

        @Override
        public ChannelFactory.ChannelMap put(
                String channelId, Class<? extends ChannelModel> channelClass) {
            super.put(channelId, channelClass);
            return this;
        }
    }

    /**
     * Direct channel: confirming pays at once, with no extra input step.
     */
    public static class EntryChannel extends ChannelModel {
        {
            layoutId = ResUtils.layout("m4399_pay_entry_fragment");
            inflator = new CouponChannelInflater();
            confirmText = ResUtils.string("m4399_pay_confirm");
            confirmAction = new ConfirmAction() {
                @Override
                public void confirm(AbsActivity activity, View rootView,
                                    Order2 order, PayCallback<PayStatusInfo> cb) {
                    EntryChannel.this.startPayment(activity, order, cb);
                }
            };
        }

        public void startPayment(FragmentActivity activity,
                                 Order2 order, PayCallback<PayStatusInfo> cb) {
            // When abortIfBroken reports a broken state, pay is skipped and cb is never called.
            if (RechargeManager.getInstance().abortIfBroken(activity)) {
                return;
            }

            payImpl.pay(activity, order, cb);
        }
    }

    /**
     * Card channel: keeps EntryChannel's confirm text, which is not reassigned here, and replaces
     * the layout, the inflater and the confirm action.
     */
    public static class CardChannel extends EntryChannel {
        /**
         * Starts false, so the first confirm shows the warning dialog; "go on" sets it true, and
         * editing the serial sets it false again.
         */
        public boolean warningAccepted;

        {
            layoutId = ResUtils.layout("m4399_pay_card_fragment");
            inflator = new RechargePanel();
            confirmAction = new ConfirmAction() {
                private void confirmWarning(final AbsActivity activity, final View rootView,
                                            final Order2 order, final PayCallback<PayStatusInfo> cb) {
                    new ConfirmDialog(activity,
                            new AbsDialog.DialogParams()
                                    .setTitleRes(ResUtils.string("m4399_ope_warning"))
                                    .setNegativeButton(ResUtils.string("m4399_action_cancel"),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setPositiveButton(ResUtils.string("m4399_action_goon"),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The flag is set before submitting, so a later
                                                    // confirm skips the dialog.
                                                    setWarningAccepted(CardChannel.this, true);
                                                    submitCard(CardChannel.this, activity,
                                                            rootView, order, cb);
                                                    dialog.dismiss();
                                                }
                                            }),
                            ResUtils.string("m4399_pay_card_confirm_message")
                    ).show();
                }

                @Override
                public void confirm(AbsActivity activity, View rootView,
                                    Order2 order, PayCallback<PayStatusInfo> cb) {
                    if (!isWarningAccepted(CardChannel.this)) {
                        confirmWarning(activity, rootView, order, cb);
                    } else {
                        submitCard(CardChannel.this, activity, rootView, order, cb);
                    }
                }
            };
        }

        private void readCardInputs(final AbsActivity activity, final View rootView,
                                    final Order2 order, final PayCallback<PayStatusInfo> cb) {
            EditText serial = (EditText) rootView.findViewById(ResUtils.id("m4399_pay_card_serial"));
            // Each run of readCardInputs adds another watcher to the same field, and every one of
            // them clears the flag.
            serial.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Editing the serial requires confirming the warning again.
                    setWarningAccepted(CardChannel.this, false);
                }
            });

            // The serial and code field contents go into the order under kastr and kapwd before
            // payment starts.
            order.putExtra("kastr", serial.getText());
            order.putExtra("kapwd",
                    ((EditText) rootView.findViewById(ResUtils.id("m4399_pay_card_code"))).getText());

            startPayment(CardChannel.this, activity, order, cb);
        }

        /**
         * Static accessors let the anonymous confirm action and dialog listeners reach this
         * channel's state and methods.
         */
        public static boolean isWarningAccepted(CardChannel channel) {
            return channel.warningAccepted;
        }

        public static boolean setWarningAccepted(
                CardChannel channel, boolean accepted) {
            channel.warningAccepted = accepted;
            return accepted;
        }

        public static void submitCard(CardChannel channel, AbsActivity activity,
                                      View rootView, Order2 order, PayCallback<PayStatusInfo> cb) {
            channel.readCardInputs(activity, rootView, order, cb);
        }

        public static void startPayment(CardChannel channel, FragmentActivity activity,
                                        Order2 order, PayCallback<PayStatusInfo> cb) {
            channel.startPayment(activity, order, cb);
        }
    }

    /**
     * Keeps EntryChannel's layout and inflater; confirming opens a ChannelFragment at TYPE_ALT,
     * where the same id resolves through altChannels.
     */
    public static class NextStepChannel extends EntryChannel {
        {
            confirmText = ResUtils.string("m4399_pay_next_step");
            confirmAction = new ConfirmAction() {
                @Override
                public void confirm(AbsActivity activity, View rootView,
                                    Order2 order, PayCallback<PayStatusInfo> cb) {
                    Bundle extras = new Bundle();
                    extras.putInt(AbsPayFragment.KEY_FRAGMENT_LEVEL, ChannelFactory.TYPE_ALT);
                    AbsFragment alt = AbsFragment.newInstance(ChannelFragment.class, extras);
                    // If the fragment cannot be created, the recharge fails with the channel
                    // creation error instead of navigating.
                    if (alt == null) {
                        RechargeManager.getInstance().failWithCode(activity,
                                ResUtils.string("m4399_pay_channel_create_error"));
                    } else {
                        activity.replaceFragment(alt, true);
                    }
                }
            };
        }
    }

    /**
     * Its confirm action replaces CardChannel's, so no warning dialog is shown; a maintenance
     * check comes first instead.
     */
    public static class PluralCardChannel extends CardChannel {
        {
            layoutId = ResUtils.layout("m4399_pay_card_fragment_plural");
            inflator = new CardRechargePanel();
            confirmAction = new ConfirmAction() {
                @Override
                public void confirm(final AbsActivity activity, final View rootView,
                                    final Order2 order, final PayCallback<PayStatusInfo> cb) {
                    // While the order's channel is in maintenance, this only shows a dialog whose
                    // single button dismisses it, and nothing is submitted.
                    if (order.getChannel().inMtState) {
                        new ConfirmDialog(activity,
                                new AbsDialog.DialogParams()
                                        .setTitleRes(ResUtils.string("m4399_pay_card_phone_state_maintained"))
                                        .setNegativeButton(ResUtils.string("m4399_action_confirm"),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }),
                                order.getChannel().inMtMessage)
                                .show();
                    } else {
                        submitCard(PluralCardChannel.this, activity, rootView, order, cb);
                    }
                }
            };
        }
    }
}
