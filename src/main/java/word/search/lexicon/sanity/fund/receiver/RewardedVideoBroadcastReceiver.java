package word.search.lexicon.sanity.fund.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Subclasses receive rewarded-video results sent within the app through LocalBroadcastManager.
 * Sending, registering and unregistering all go through the same action string.
 */
public abstract class RewardedVideoBroadcastReceiver extends BroadcastReceiver {
    /* Définition des champs */
    private static String broadcastAction = "REWARDED_VIDEO_BROADCAST";
    private static String extraKey = "REWARDED_VIDEO_BROADCAST_EXTRA";

    /* Méthodes statiques */

    /**
     * Permet d'envoyer le résultat de la vidéo récompensée.
     *
     * @param context Le contexte associé.
     * @param result  Le résultat de la vidéo récompensée.
     */
    public static void sendRewardedVideoResult(Context context, int result) {

        // Envoyer broadcast
        Intent intent = new Intent(broadcastAction);
        // Result 0 means the reward was granted and 1 that the video was dismissed. Any other
        // value is delivered but triggers no callback.
        intent.putExtra(extraKey, result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    /**
     * Permet d'enregistrer un receveur pour le résultat de la vidéo récompensée.
     *
     * @param context  Le contexte associé.
     * @param receiver Le receveur à enregistrer.
     */
    public static void registerRewardedVideoReceiver(Context context, RewardedVideoBroadcastReceiver receiver) {

        // Enregistrer receveur
        LocalBroadcastManager.getInstance(context).registerReceiver(
                receiver, new IntentFilter(broadcastAction));

    }

    /**
     * Permet de désenregistrer un receveur pour le résultat de la vidéo récompensée.
     *
     * @param context  Le contexte associé.
     * @param receiver Le receveur à désenregistrer.
     */
    public static void unregisterRewardedVideoReceiver(Context context, RewardedVideoBroadcastReceiver receiver) {

        // Désenregistrer receveur
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);

    }

    /**
     * A missing extra reads as -1, which matches neither case, so neither callback runs.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Obtenir extra
        int extra = intent.getIntExtra(extraKey, -1);

        // IF : Extra est vidéo récompensée regardé
        if (extra == 0) {
            onRewardGranted();
        } // IF : Extra est vidéo récompensée rejetée
        else if (extra == 1) {
            onRewardDismissed();
        }

    }

    /* Méthodes abstraites */
    public abstract void onRewardGranted();

    public abstract void onRewardDismissed();
}
