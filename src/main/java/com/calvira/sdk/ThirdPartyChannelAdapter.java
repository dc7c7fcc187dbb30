/*
 * Forwards the SDK's public API to whichever third-party channel provider ChannelManager currently
 * supplies, through a single shared instance. Initialization first initializes the channel and
 * registers reflective hooks, then runs the SDK's own authorization. Login and account switching
 * launch a proxy login page, whose host drives the channel login and then the SDK login through
 * ChannelLoginHelper. Payment runs a preorder, the channel payment, local receipt recording and an
 * upload, and reports success to the caller even when the upload fails, scheduling order
 * reconciliation instead. The switchUserInfo field carries the channel user from a switch request
 * until resumeSwitchAccount runs on the proxy page.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calvira.sdk.base.channel.ChannelExitCallback;
import com.calvira.sdk.base.channel.ChannelInitCallback;
import com.calvira.sdk.base.channel.ChannelLoginCallback;
import com.calvira.sdk.base.channel.ChannelPayCallback;
import com.calvira.sdk.base.channel.ChannelPayOrder;
import com.calvira.sdk.base.channel.ChannelPayReceipt;
import com.calvira.sdk.base.channel.ChannelRoleInfo;
import com.calvira.sdk.base.channel.IGameChannelProvider;
import com.calvira.sdk.base.channel.NoopGameChannelProvider;
import com.calvira.sdk.base.exception.XJBaseException;
import com.calvira.sdk.base.login.XJUserInfo;
import com.calvira.sdk.callback.AuthCallBack;
import com.calvira.sdk.callback.ExitCallBack;
import com.calvira.sdk.callback.LoginCallBack;
import com.calvira.sdk.callback.PayCallBack;
import com.calvira.sdk.callback.PrivacyDialogCallBack;
import com.calvira.sdk.callback.SwitchAccountCallBack;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.exception.XJPayException;
import com.calvira.sdk.function.login.AuthFacade;
import com.calvira.sdk.function.login.LoginManager;
import com.calvira.sdk.function.login.LoginSession;
import com.calvira.sdk.function.login.page.BaseLoginActivity;
import com.calvira.sdk.function.login.page.PostLoginProxyActivity;
import com.calvira.sdk.http.request.BuildOrderRequest;
import com.calvira.sdk.http.request.UserGameRoleRequest;
import com.calvira.sdk.util.common.CheckUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * 三方渠道适配器：将心迹 SDK 的授权、登录、支付、角色上报、登出与退出转发给已加载的三方渠道。
 */
public class ThirdPartyChannelAdapter implements SdkApi {

	/**
	 * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
	 */
	private static final ThirdPartyChannelAdapter INSTANCE = new ThirdPartyChannelAdapter();
	private static String TAG = "ThirdPartyChannelAdapter";

	/** 三方渠道登录成功后的心迹登录流程。 */
	private final ChannelLoginHelper loginFlow = new ChannelLoginHelper();
	/**
	 * Set by setApplication and passed to channel init and authorization; if init runs before
	 * setApplication, null is passed on.
	 */
	private Application application;
	/** 切换账号时暂存的渠道用户信息。 */
	private XJUserInfo switchUserInfo;

    private ThirdPartyChannelAdapter() {
	}

    public static ThirdPartyChannelAdapter getInstance() {
		return INSTANCE;
	}

	/**
	 * Looked up on every call rather than cached, so a provider replaced in ChannelManager takes
	 * effect on the next call.
	 */
	private IGameChannelProvider getChannelProvider() {
		return ChannelManager.getInstance().getProvider();
	}

    @Override
	public String getChannelId() {
		IGameChannelProvider provider = this.getChannelProvider();
		// Returns an empty string instead of failing when no provider is available.
		return provider != null ? provider.getChannelId() : "";
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// A null activity means the result is not forwarded to the channel.
		if (activity == null) {
			return;
		}
		this.getChannelProvider().onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// onDestroy receives no activity, so the tracked one is used; nothing is forwarded when
		// none is tracked.
		Activity activity = ActivityTracker.getInstance().getActivity();
		if (activity != null) {
			this.getChannelProvider().onDestroy(activity);
		}
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		this.getChannelProvider().onNewIntent(activity, intent);
	}

	@Override
	public void onPause(Activity activity) {
		this.getChannelProvider().onPause(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		this.getChannelProvider().onRestart(activity);
	}

    @Override
	public void onResume(Activity activity) {
		this.getChannelProvider().onResume(activity);
		// Login restoration runs on every resume, after the channel has handled the resume.
		AuthFacade.restoreLogin(activity);
		// 已有登录用户时，进入前台触发补单对账。
		if (activity != null && UserSession.hasUserInfo()) {
			ChannelOrderReconciler.scheduleReconcile(activity);
		}
	}

	@Override
	public void onStart(Activity activity) {
		this.getChannelProvider().onStart(activity);
    }

    @Override
	public void onStop(Activity activity) {
		this.getChannelProvider().onStop(activity);
	}

    /**
	 * 渠道 pack 在 classpath 时，通过反射向 ThirdPartyChannelGlue 注册防沉迷下线、渠道登出与切换账号回调。
	 */
	private static void installChannelHooks(IGameChannelProvider provider) {
		try {
			// Looked up by name so that this adapter works without the channel pack; a missing
			// class ends in the outer catch with only a warning.
			Class<?> glue = Class.forName("com.calvira.sdk.channel.pack.ThirdPartyChannelGlue");
			// Providers that are not instances of the glue class get no hooks.
			if (!glue.isInstance(provider)) {
				return;
			}
			// Each setter is tried on its own, so a glue class lacking one setter still gets the
			// others.
			try {
				glue.getMethod("setAntiAddictionExitAction", Runnable.class)
						.invoke(provider, (Runnable) () -> clearLoginState());
			} catch (NoSuchMethodException ignored) {
			}
			try {
				// Both the anti-addiction action and the channel-logout action end in
				// clearLoginState.
				glue.getMethod("setLogoutFromChannelAction", Runnable.class)
						.invoke(provider, (Runnable) ThirdPartyChannelAdapter::clearLoginState);
			} catch (NoSuchMethodException ignored) {
			}
			try {
				// The switch-account interface is known only by name, so a dynamic proxy
				// implements it.
				Class<?> switchAction = Class.forName("com.calvira.sdk.channel.pack.ThirdPartyChannelGlue$SwitchAccountAction");
				Object action = Proxy.newProxyInstance(
						switchAction.getClassLoader(),
						new Class<?>[]{switchAction},
						new InvocationHandler() {
							@Override
							public Object invoke(Object proxy, Method method, Object[] args) {
								String name = method.getName();
								// Dispatches by method name: onSwitch with an XJUserInfo first
								// argument starts the switch, while onCancel and onFailed notify
								// the switch callback; any other call does nothing and returns
								// null.
								if ("onSwitch".equals(name) && args != null && args.length > 0
										&& args[0] instanceof com.calvira.sdk.base.login.XJUserInfo) {
									ThirdPartyChannelAdapter.getInstance()
											.switchAccountOnUiThread((com.calvira.sdk.base.login.XJUserInfo) args[0]);
								} else if ("onCancel".equals(name)) {
									notifySwitchAccountCancel();
								} else if ("onFailed".equals(name)) {
									// Uses the second argument as the failure message when it is
									// present, otherwise a default text.
									String msg = args != null && args.length > 1 ? String.valueOf(args[1]) : "渠道切换账号失败";
									notifySwitchAccountFail(msg);
								}
								return null;
							}
						});
				// Registration needs both the interface and the setter; if either is missing, it
				// is skipped silently.
				glue.getMethod("setSwitchAccountAction", switchAction).invoke(provider, action);
			} catch (ClassNotFoundException | NoSuchMethodException ignored) {
			}
		} catch (ReflectiveOperationException e) {
			// Other reflective failures, such as errors during invocation, end here with a
			// warning, and init goes on.
			AppLogger.getDefault().warn(TAG, "channel side-effect hook skip: " + e.getMessage());
		}
	}

	/** 防沉迷下线、渠道侧登出时清理心迹会话。 */
	private static void clearLoginState() {
		AuthFacade.logout();
	}

	/**
	 * 在登录代理页宿主上拉起三方渠道登录，成功后调心迹登录并回调 CP。
	 */
	public void startChannelLoginFromHost(BaseLoginActivity host) {
		// Without a host or an active login session there is no callback to report to, so nothing
		// happens and the host page stays open.
		if (host == null || !LoginSession.hasSession()) {
			return;
		}
		LoginCallBack callBack = LoginSession.getCurrentCallBack();
		IGameChannelProvider provider = this.getChannelProvider();
		Activity channelActivity = host;
		// Some channels need the game's own activity; the host is kept when the game activity is
		// null, finishing or destroyed.
		if (provider.useGameActivityForLogin()) {
			Activity gameActivity = ActivityTracker.getInstance().getActivity();
			if (gameActivity != null && !gameActivity.isFinishing() && !gameActivity.isDestroyed()) {
				channelActivity = gameActivity;
			}
		}
		AppLogger.getDefault().info(TAG, "第三方渠道登录" + "FromHost activity=" + channelActivity);
		EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API,
				"第三方渠道登录FromHost", "startChannelLoginFromHost", "channelLoginActivity = " + channelActivity);
		provider.login(channelActivity, new ChannelLoginCallback() {
			@Override
			public void onLoginSuccess(XJUserInfo userInfo) {
				EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API,
						"三方渠道登录成功，调心迹登录", "third_party_channel_login_suc", "");
				// Hands the channel user to loginFlow along with the callback captured before the
				// channel login started; unlike the cancel and failure paths, the host is not
				// finished here.
				loginFlow.login(host, userInfo, callBack);
			}

			@Override
			public void onLoginCancel() {
				if (callBack != null) {
					callBack.onLoginCancel();
				}
				// Finishing the host closes the proxy login page after a cancel.
				host.finish();
			}

			@Override
			public void onLoginFailed(XJBaseException e) {
				AppLogger.getDefault().warn(TAG, "third-party login fail: "
						+ (e != null ? e.getMessage() : ""));
				if (callBack != null) {
					callBack.onLoginFail();
					EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CALLBACK,
							TAG + "登录结果回调cp失败-login", "onLoginFailed",
							"msg = " + (e != null ? e.getMessage() : ""));
				}
				host.finish();
			}
		});
	}

	/** 读取 {@link #switchUserInfo}，在登录页宿主上以渠道用户信息调心迹登录；会话无效时回调切换失败。 */
	public void resumeSwitchAccount(BaseLoginActivity host) {
		// Read once into a local variable, so clearing the field later does not affect this call.
		com.calvira.sdk.base.login.XJUserInfo userInfo = switchUserInfo;
		// If anything is missing, the pending user is dropped, a switch failure is reported and
		// the host is closed when present.
		if (host == null || userInfo == null || !LoginSession.hasSession()) {
			switchUserInfo = null;
			notifySwitchAccountFail("切换账号登录会话无效");
			if (host != null) {
				host.finish();
			}
			return;
		}
		// switchUserInfo stays set here; the login callback registered in performSwitchAccount
		// clears it on every outcome.
		loginFlow.login(host, userInfo, LoginSession.getCurrentCallBack());
	}

    @Override
    public void setApplication(Application application) {
        this.application = application;
    }

    @Override
    public void init(Activity activity, HashMap params, AuthCallBack authCallBack, PrivacyDialogCallBack privacyDialogCallBack) {
        IGameChannelProvider provider = this.getChannelProvider();
        // With no real provider, the legacy authorization runs directly, with no channel init and
        // no hooks.
        if (provider == null || provider instanceof NoopGameChannelProvider) {
            AppLogger.getDefault().warn(TAG, "third-party pack on classpath but glue not loaded, fallback legacy auth");
            AuthManager.getInstance().init(activity, this.application, params, authCallBack, privacyDialogCallBack);
            return;
        }
        // Hooks are registered before onChannelInit, so they are in place from channel init
        // onward.
        installChannelHooks(provider);
        provider.onChannelInit(activity, this.application, new ChannelInitCallback() {
            @Override
            public void onInitSuccess() {
                AppLogger.getDefault().info(TAG, "third-party init ok, start calvira authorization");
                EventReporter.InstanceHolder.getInstance().trackInit(EventReporter.ActionType.ACTION_TYPE_API,
                        "三方渠道初始化成功，开始心迹授权", "third_party_init_suc", "");
                // The network is checked only after channel init succeeds; a failed check reports
                // an authorization failure without starting authorization.
                if (!CheckUtil.checkNetworkConnection(activity)) {
                    AppLogger.getDefault().warn(TAG, "channel init ok but network unavailable for calvira auth");
                    if (authCallBack != null) {
                        authCallBack.onAuthFailed("网络错误，授权失败");
                    }
                    return;
                }
                AuthManager.getInstance().init(activity, ThirdPartyChannelAdapter.this.application, params,
                                authCallBack, privacyDialogCallBack);
            }

            @Override
            public void onInitFailed(XJBaseException e) {
                AppLogger.getDefault().warn(TAG, "third-party init failed: "
                        + (e != null ? e.getMessage() : ""));
                if (authCallBack != null) {
                    // Passes the channel's exception message to the caller, or a default text when
                    // the exception is null.
                    authCallBack.onAuthFailed(e != null ? e.getMessage() : "三方渠道初始化失败");
                }
            }
        });
	}

	@Override
	public void startLogin(final Activity activity, LoginCallBack callBack) {
		IGameChannelProvider provider = this.getChannelProvider();
		// Login requires an active channel; otherwise the caller gets onLoginFail at once and no
		// page is launched.
		if (!provider.isActive()) {
			AppLogger.getDefault().warn(TAG, "third-party channel not active, call authorization first");
			if (callBack != null) {
				callBack.onLoginFail();
				EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CALLBACK,
						"登录结果回调cp失败", "login", "");
			}
			return;
		}
		// 先登记登录回调，再拉起代理页
		AuthFacade.getLoginRecord(callBack);
		PostLoginProxyActivity.launchChannelLogin(activity);
	}

    /**
     * Reports the failure to the callback itself, so callers only need to return when this is
     * false.
     */
    private boolean isChannelActive(PayCallBack callBack) {
        IGameChannelProvider provider = this.getChannelProvider();
        if (provider.isActive()) {
            return true;
        }
        notifyPayFailed(callBack, "三方渠道未初始化，请先授权");
        return false;
    }

    /** 渠道支付：心迹预下单 → 渠道支付 → 心迹上报 → onSuccess。 */
    @Override
	public void startPay(Activity activity, BuildOrderRequest buildOrderRequest, PayCallBack callBack) {
		if (!isChannelActive(callBack)) {
			return;
		}
		// 支付类型由所接入的渠道决定。
		buildOrderRequest.setPayType(String.valueOf(this.getChannelProvider().getPayType()));
		// The channel payment starts only after the preorder succeeds; a preorder failure reaches
		// the caller as a pay failure with code 10001.
		ChannelPreorderFacade.getInstance().createPreorder(activity, buildOrderRequest,
				new ChannelPreorderFacade.PreorderCallback() {
					@Override
					public void onSuccess(String outTradeNo) {
						startChannelPay(activity, buildOrderRequest, callBack, outTradeNo);
					}

					@Override
					public void onFailure(XJBaseException e) {
						notifyPayFailed(callBack, e != null ? e.getMessage() : "预下单失败");
					}
				});
	}

    private void startChannelPay(Activity activity, BuildOrderRequest buildOrderRequest,
			PayCallBack callBack, String outTradeNo) {
		// An empty trade number keeps the request's existing order id, although preOrderId and
		// companyOrderNo below still receive that empty value.
		if (!TextUtils.isEmpty(outTradeNo)) {
			buildOrderRequest.setOrderid(outTradeNo);
		}
		// Falls back to the resource id when the product id is empty.
		String productId = TextUtils.isEmpty(buildOrderRequest.getProductId())
				? buildOrderRequest.getResourceId() : buildOrderRequest.getProductId();

		ChannelPayOrder channelOrder = new ChannelPayOrder();
		channelOrder.preOrderId = CryptoHelper.getInstance().encryptOrderId(outTradeNo);
		channelOrder.companyOrderNo = outTradeNo;
		channelOrder.productId = productId;
		channelOrder.productName = buildOrderRequest.getProductName();
		channelOrder.amount = buildOrderRequest.getAmount();
		// Each channel order is for exactly one unit.
		channelOrder.count = 1;
		channelOrder.extrasParams = TextUtils.isEmpty(buildOrderRequest.getExtra())
				? "" : buildOrderRequest.getExtra();
		channelOrder.roleInfo = buildRoleInfo(buildOrderRequest);

		this.getChannelProvider().pay(activity, channelOrder, new ChannelPayCallback() {
			@Override
			public void onPaySuccess(ChannelPayReceipt receipt) {
				// Only success continues the flow; cancel and failure just notify the caller and
				// record nothing locally.
				onChannelPaySuccess(activity, buildOrderRequest, callBack, receipt);
			}

			@Override
			public void onPayCancel() {
				if (callBack != null) {
					callBack.onCancel();
				}
			}

			@Override
			public void onPayFailed(XJBaseException e) {
				notifyPayFailed(callBack, e != null ? e.getMessage() : "三方渠道支付失败");
			}
		});
	}

    /** 由下单请求构造渠道所需的角色信息。 */
    private static ChannelRoleInfo buildRoleInfo(BuildOrderRequest req) {
		ChannelRoleInfo role = new ChannelRoleInfo();
		// A null request gives an empty role instead of an exception.
		if (req == null) {
			return role;
		}
		role.roleId = req.getGamersRoleId();
		role.roleName = req.getGamersRole();
		role.serverId = req.getServerNum();
		role.serverName = req.getServerName();
		role.roleLevel = req.getGamersGrade();
		UserInfo cached = UserSession.getCachedUser();
		if (cached != null) {
			// userNo comes from the cached session user and stays unset when no user is cached.
			role.userNo = cached.getUserNo();
		}
		return role;
	}

    private void onChannelPaySuccess(final Activity activity, final BuildOrderRequest request,
			final PayCallBack callBack, final ChannelPayReceipt receipt) {
		// The receipt is saved and the order recorded before the upload is attempted, so both
		// exist whatever the upload result.
		ReceiptOrderStore.saveReceipt(request, receipt);
		AppLogger.getDefault().info(TAG, "渠道支付成功，心迹订单号=" + request.getCompanyOrderNo()
				+ " 渠道订单号=" + request.getGoogleOrderId());
		EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_CALLBACK,
				"渠道支付成功", "channel_pay_suc", "心迹订单号=" + request.getCompanyOrderNo()
						+ " 渠道订单号=" + request.getGoogleOrderId()
						+ " 商品ID=" + request.getProductId());
		ReceiptOrderStore.recordPaidOrder(activity, request);
		ChannelOrderUploader.getInstance().upload(activity, request, receipt,
				new ChannelOrderUploader.UploadCallback() {
					@Override
					public void onSuccess() {
						notifyPaySuccess(callBack);
					}

					@Override
					public void onFailure(XJBaseException e) {
						// 上报失败仍回调成功，并立即触发一次补单对账。
						AppLogger.getDefault().warn(TAG, "支付成功但上报失败，等待补单兜底"
								+ "，心迹订单号=" + request.getCompanyOrderNo()
								+ " 原因=" + (e != null ? e.getMessage() : ""));
						EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_CALLBACK,
								"支付成功上报失败", "channel_pay_upload_fail",
								"心迹订单号=" + request.getCompanyOrderNo()
										+ " 原因=" + (e != null ? e.getMessage() : ""));
						// The caller still gets success because the channel payment itself
						// succeeded; reconciliation is scheduled right after.
						notifyPaySuccess(callBack);
						ChannelOrderReconciler.scheduleReconcile(activity);
					}
				});
	}

    @Override
	public void submitRoleInfo(Context context, UserGameRoleRequest userGameRoleRequest) {
		// 通知第三方渠道游戏角色信息
		Activity activity = ActivityTracker.getInstance().getActivity();
		// The channel receives the role only when an activity is tracked; the SDK's own submission
		// below runs either way.
		if (activity != null) {
			this.getChannelProvider().submitRole(activity, this.buildRoleInfoFromRequest(userGameRoleRequest));
		}
		// 心迹自身的角色上报
		new RoleSubmitter().submitRoleInfo(context, userGameRoleRequest);
	}

    /**
     * Unlike buildRoleInfo, this also sets the role type and does not check the request for null.
     */
    private ChannelRoleInfo buildRoleInfoFromRequest(UserGameRoleRequest req) {
		ChannelRoleInfo role = new ChannelRoleInfo();
		role.roleId = req.getGamersRoleId();
		role.roleName = req.getGamersRole();
		role.type = req.getType();
		role.serverId = req.getServerNum();
		role.serverName = req.getServerName();
		role.roleLevel = req.getGamersGrade();
		UserInfo cached = UserSession.getCachedUser();
		if (cached != null) {
			role.userNo = cached.getUserNo();
		}
		return role;
	}

    /**
     * true 表示渠道侧对话框已接管退出，调用方不应再走心迹自有退出框。
     */
    @Override
    public boolean exit(Activity activity, ExitCallBack callBack) {
        IGameChannelProvider provider = this.getChannelProvider();
        // Returning false leaves the exit to the caller when there is no provider, the channel is
        // inactive or the channel has no exit dialog.
        if (provider == null || !provider.isActive() || !provider.isShowExitDialog()) {
            return false;
        }
        provider.exit(activity, new ChannelExitCallback() {
            @Override
            public void onExitFailed(String msg) {
                // A failure is only logged; the exit callback is not called.
                AppLogger.getDefault().warn(TAG, "channel exit failed: " + msg);
            }

            @Override
            public void onExitSuccess() {
                if (callBack != null) {
                    callBack.onExit();
                }
                // The app is forced to exit only for providers that expose the logout-action
                // setter.
                if (supportsLogoutAction(provider) && activity != null) {
                    AppExitHelper.exit(activity);
                }
            }
        });
        // Returns true as soon as the channel exit starts, before its outcome is known.
        return true;
    }

    /**
     * 渠道已激活时先走渠道退出，渠道退出成功或失败后都执行 {@code afterExit}；否则直接执行。
     *
     * @param activity  当前 Activity
     * @param afterExit 收尾动作，可为 null
     */
    public void exitThenRun(Activity activity, final Runnable afterExit) {
        IGameChannelProvider provider = this.getChannelProvider();
        // Without an active channel, afterExit runs synchronously within this call.
        if (provider == null || !provider.isActive()) {
            if (afterExit != null) {
                afterExit.run();
            }
            return;
        }
        provider.exit(activity, new ChannelExitCallback() {
            @Override
            public void onExitSuccess() {
                if (afterExit != null) {
                    afterExit.run();
                }
            }

            @Override
            public void onExitFailed(String msg) {
                AppLogger.getDefault().warn(TAG, "channel exit after confirm failed: " + msg);
                // afterExit also runs on failure, so the follow-up never depends on how the
                // channel exit ended.
                if (afterExit != null) {
                    afterExit.run();
                }
            }
        });
    }

    private static boolean supportsLogoutAction(IGameChannelProvider provider) {
        if (provider == null) {
            return false;
        }
        // getMethods covers public methods, including inherited ones, and the match is by name
        // alone, whatever the parameter types.
        for (java.lang.reflect.Method m : provider.getClass().getMethods()) {
            if ("setLogoutFromChannelAction".equals(m.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 登出：渠道已加载时登出渠道；渠道支持登出回调时由该回调清理心迹会话，否则在此清理。
     */
    @Override
    public void logout() {
        Activity activity = ActivityTracker.getInstance().getActivity();
        if (ChannelManager.getInstance().isChannelLoaded() && activity != null) {
            IGameChannelProvider provider = this.getChannelProvider();
            // With the hook registered, clearing the SDK session is left to the channel invoking
            // its logout action, so the method returns without clearing here.
            if (supportsLogoutAction(provider)) {
                provider.logout(activity);
                return;
            }
            provider.logout(activity);
        }
        // Reached when no channel is loaded, no activity is tracked or the provider lacks the
        // logout hook.
        AuthFacade.logout();
    }

    /**
     * 渠道切换账号回调：在主线程执行切换；当前页面不可用时回调切换失败。
     */
    private void switchAccountOnUiThread(final com.calvira.sdk.base.login.XJUserInfo userInfo) {
        final Activity activity = ActivityTracker.getInstance().getActivity();
        // Checked before posting, since the proxy invocation may arrive off the UI thread.
        if (activity == null || activity.isFinishing()) {
            notifySwitchAccountFail("切换账号失败：当前页面不可用");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                performSwitchAccount(activity, userInfo);
            }
        });
    }

    /**
     * 执行切换：存用户信息 → 清会话 → 登记登录回调 → 拉起代理页，结果回调 CP。
     */
    private void performSwitchAccount(Activity activity, com.calvira.sdk.base.login.XJUserInfo userInfo) {
        if (userInfo == null) {
            notifySwitchAccountFail("切换账号失败：渠道用户信息为空");
            return;
        }
        // Stored before the session is cleared and the proxy page launched, so resumeSwitchAccount
        // can read it.
        switchUserInfo = userInfo;
        AuthFacade.clearSession();
        // Every outcome clears switchUserInfo, so a stale user is not reused by a later switch.
        AuthFacade.getLoginRecord(new LoginCallBack() {
            @Override
            public void onLoginSuccess(UserInfo info) {
                switchUserInfo = null;
                SwitchAccountCallBack cb = LoginManager.getInstance().getSwitchAccountCallBack();
                if (cb != null) {
                    EventReporter.InstanceHolder.getInstance().trackEventWithTarget(TAG,
                            EventReporter.ActionType.ACTION_TYPE_CALLBACK,
                            "切换账号成功:onSwitchAccountSuccess", "onSwitchAccountSuccess", "");
                    // On success the event is tracked before the callback; the fail and cancel
                    // helpers call back first and then track.
                    cb.onSwitchAccountSuccess(info);
                }
            }

            @Override
            public void onLoginFail() {
                switchUserInfo = null;
                notifySwitchAccountFail("切换账号登录失败");
            }

            @Override
            public void onLoginCancel() {
                switchUserInfo = null;
                notifySwitchAccountCancel();
            }
        });
        PostLoginProxyActivity.launchSwitchAccount(activity);
    }

    private static void notifySwitchAccountFail(String message) {
        SwitchAccountCallBack cb = LoginManager.getInstance().getSwitchAccountCallBack();
        if (cb != null) {
            // The event is tracked only when a switch callback is registered.
            cb.onSwitchAccountFail(message);
            EventReporter.InstanceHolder.getInstance().trackEventWithTarget(TAG,
                    EventReporter.ActionType.ACTION_TYPE_CALLBACK,
                    "切换账号失败:onSwitchAccountFail", "onSwitchAccountFail", "message = " + message);
        }
    }

    private static void notifySwitchAccountCancel() {
        SwitchAccountCallBack cb = LoginManager.getInstance().getSwitchAccountCallBack();
        if (cb != null) {
            cb.onSwitchAccountCancel();
            EventReporter.InstanceHolder.getInstance().trackEventWithTarget(TAG,
                    EventReporter.ActionType.ACTION_TYPE_CALLBACK,
                    "切换账号取消:onSwitchAccountCancel", "onSwitchAccountCancel", "");
        }
    }

	private static void notifyPayFailed(PayCallBack callBack, String message) {
		if (callBack != null) {
			// Every pay failure from this class uses code 10001 with the given message.
			callBack.onFailed(new XJPayException(10001, message));
		}
	}

	private static void notifyPaySuccess(PayCallBack callBack) {
		if (callBack != null) {
			callBack.onSuccess();
		}
	}
}
