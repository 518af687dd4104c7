package peltavel.deleteddatarecovery;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

/**
 * Turns each incoming message that has a notification part into a local notification that opens
 * SplashActivity.
 */
public class MyFCMService extends FirebaseMessagingService {

    int minValue = 1;
    int maxValue = 2;

    private void sendNotification(String messageBody) {

        randomInt(minValue, maxValue);
        Intent intent = new Intent(this, SplashActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means each new message replaces the previous notification instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    public int randomInt(int min, int max) {
        Random rand = new Random();
        // nextInt(n) returns 0 to n-1, so adding min gives min to max inclusive. Example: 1 and 2
        // give nextInt(2)+1, which is 1 or 2. Needs max >= min, or the bound is not positive and
        // nextInt throws.
        return rand.nextInt((max - min) + 1) + min;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        Log.d("MyFCMService", "From: " + remoteMessage.getFrom());


        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFCMService", "Message data payload: " + remoteMessage.getData());


        }

        // Data-only messages are just logged and raise no notification.
        if (remoteMessage.getNotification() != null)
        {
            Log.d("MyFCMService", "Message Notification Body: " + remoteMessage.getNotification().getBody());

            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

}
