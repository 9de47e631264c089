package app.callbacks;

import android.app.PendingIntent;
import android.content.Intent;

import com.lanvizo.solrito.api.ProfileApiTool;
import com.google.firebase.messaging.FirebaseMessaging;

    /** Shared callback; {@code kind} selects which target type and behaviour apply. */
    public final class DispatchCallback implements u4.b_2.a_2, a6.d, a6.f_2 { 
 	public final int kind;
 	public final Object target; 
 	/**
 	 * The cast on target depends on kind; a mismatched kind and target pair throws
 	 * ClassCastException here.
 	 */
 	@Override public  final Object a() {
            switch (kind) {
                case 2:
                    return ((t4.d) target).h();
                case 3:
                    ((s4.n_2) target).i.b();
                    return null;
                case 4:
                    return ((t4.c_2) target).a();
                default: {
                    s4.p_2 owner = (s4.p_2) target;
                    // The default kind passes each item with the value 1.
                    for (m4.s_2 item : owner.b.A()) {
                        owner.c.a(item, 1);
                    }
                    return null;
                }
            }
        }
 	/**
 	 * Uses target as an Intent whatever the kind, so this path needs an Intent target.
 	 */
 	@Override public  final void b(final a6.i_2 task) {
		i8.g0_2.a((Intent) target);
	}
 	@Override public  final void onSuccess(final Object result) {
        switch (kind) {
            case 0: {
                // Kind 0 is created by BaseActivity.onResume with itself as target.
                BaseActivity activity = (BaseActivity) target;
                k7.a_2 appUpdateInfo = (k7.a_2) result;
                // 2: an update is available
                if (appUpdateInfo.b == 2) {
                    // required-property check of the update options; both flags are always set
                    byte setFlags = (byte) ((byte) 1 | 2);
                    if (setFlags != 3) {
                        StringBuilder missing = new StringBuilder();
                        if ((setFlags & 1) == 0) {
                            missing.append(" appUpdateType");
                        }
                        if ((setFlags & 2) == 0) {
                            missing.append(" allowAssetPackDeletion");
                        }
                        throw new IllegalStateException("Missing required properties:".concat(missing.toString()));
                    }
                    PendingIntent intent = null;
                    // With options (1, false) only the updateType 1 branch runs, and its fallback
                    // is skipped because the flag is false, so intent is e or null.
                    k7.m_2 options = new k7.m_2(1, false);
                    int updateType = options.a;
                    PendingIntent pending;
                    if (updateType == 0) {
                        pending = appUpdateInfo.f;
                        if (pending == null) {
                            if (options.b && appUpdateInfo.c <= appUpdateInfo.d) {
                                intent = appUpdateInfo.h;
                            }
                        } else {
                            intent = pending;
                        }
                    } else if (updateType == 1) {
                        pending = appUpdateInfo.e;
                        if (pending == null) {
                            if (options.b && appUpdateInfo.c <= appUpdateInfo.d) {
                                intent = appUpdateInfo.g;
                            }
                        } else {
                            intent = pending;
                        }
                    }
                    // The found intent is never launched; it only gates the version fetch, and
                    // AppUpdateCheckCallback builds the prompt.
                    if (intent != null) {
                        ProfileApiTool.getAppVersion(activity.getApplicationContext(), appUpdateInfo.a, new AppUpdateCheckCallback(activity));
                    }
                }
                return;
            }
            default: {
                // Any kind other than 0 expects a FirebaseMessaging target and an i8.e0_2 result.
                FirebaseMessaging messaging = (FirebaseMessaging) target;
                i8.e0_2 subscriber = (i8.e0_2) result;
                if (messaging.g.b() && subscriber.h.a() != null) {
                    boolean scheduled;
                    // The flag is read under the subscriber's lock, and e(0L) runs only when it is
                    // false.
                    synchronized (subscriber) {
                        scheduled = subscriber.g;
                    }
                    if (!scheduled) {
                        subscriber.e(0L);
                    }
                }
                return;
            }
        }
    }
 	public  DispatchCallback(final int kind, final Object target) { 
 		this.kind = kind;
 		this.target = target; 
 	} 
}
