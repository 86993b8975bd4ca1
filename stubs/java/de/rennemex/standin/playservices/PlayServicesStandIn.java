// Stand-in for Google Play services on the device, as far as the push registration needs it: the
// package com.google.android.gms (a version below 12,000,000, so firebase-iid sends its token
// requests as broadcasts) holding the permission com.google.android.c2dm.permission.SEND, and its
// token service, a receiver of com.google.iid.TOKEN_REQUEST. It answers each request through the
// request's "google.messenger" with a REGISTRATION intent whose registration_id is the request's
// "kid" and a new token made from the request's sender and app id and a counter. A run or test
// installs it on the Robolectric device before it starts the app, as a device has Play services;
// without it the app finds no Play services.
package de.rennemex.standin.playservices;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.atomic.AtomicInteger;

public class PlayServicesStandIn extends BroadcastReceiver {
    private static final String PACKAGE = "com.google.android.gms";
    private static final String TOKEN_REQUEST = "com.google.iid.TOKEN_REQUEST";
    private static final AtomicInteger tokens = new AtomicInteger();

    public static void install(Context context) {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = PACKAGE;
        playServices.versionCode = 11_000_000;
        playServices.applicationInfo = new ApplicationInfo();
        playServices.applicationInfo.packageName = PACKAGE;
        playServices.requestedPermissions = new String[]{"com.google.android.c2dm.permission.SEND"};
        playServices.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        ShadowPackageManager packages = Shadows.shadowOf(context.getPackageManager());
        packages.installPackage(playServices);

        ComponentName tokenService = new ComponentName(PACKAGE, PlayServicesStandIn.class.getName());
        IntentFilter filter = new IntentFilter(TOKEN_REQUEST);
        packages.addReceiverIfNotPresent(tokenService);
        packages.addIntentFilterForReceiver(tokenService, filter);
        context.getApplicationContext().registerReceiver(new PlayServicesStandIn(), filter);
    }

    @Override
    public void onReceive(Context context, Intent request) {
        String token = request.getStringExtra("sender") + "-" + request.getStringExtra("appid") + "-" + tokens.incrementAndGet();
        Intent answer = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        answer.putExtra("registration_id", request.getStringExtra("kid") + token);
        Message message = Message.obtain();
        message.obj = answer;
        try {
            ((Messenger) request.getParcelableExtra("google.messenger")).send(message);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
