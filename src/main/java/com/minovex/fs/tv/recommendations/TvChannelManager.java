/*
 * Keeps the app's preview channels in the TV provider in step with six fixed channel definitions.
 * buildDefaultChannels defines them with internal ids, types, names, limits and deep-link URIs,
 * and fills in each one's provider row id by looking up its internal id. That id is -1 when no
 * such row exists. getOrCreateChannel reuses or inserts a row, updateChannel rewrites one, and
 * requestChannelApproval asks the system to show a non-browsable channel once per type. Rows are
 * always matched by scanning every channel row and comparing the internal provider id
 * case-insensitively.
 */
package com.minovex.fs.tv.recommendations;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.minovex.fs.util.DeepLinks;
import com.minovex.fs.util.DeviceUtils;
import com.peldavel.conf.AppConfig;

import dkc.video.beta_vbox.R;

import java.util.ArrayList;
import java.util.List;
import timber.log.Timber;

public class TvChannelManager {

    /**
     * The browsable column is included so requestChannelApproval can read isBrowsable from the
     * matched row.
     */
    private static final String[] CHANNEL_PROJECTION =
            { "_id", "internal_provider_id",
                    "display_name", "browsable" };

    /**
     * Returns early before Android O, on non-leanback devices, or once the per-type flag is set.
     * Because the flag is written only when a matching row exists, a call made before the channel
     * is created tries again later.
     */
    public static void requestChannelApproval(final Activity context, final int channelType) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !DeviceUtils.isLeanback(context)) return;
        final String key = "LEAN_CHANNEL_ASKED_" + Integer.toString(channelType);
        if (AppConfig.getBoolean(context, key, false)) return;

        Channel targetChannel = null;

        // Building the defaults queries the provider once per channel just to resolve ids; here
        // the list is used only to map the type to an internal id.
        List<TvChannel> defaultChannels = buildDefaultChannels(context);
        for (TvChannel c : defaultChannels) {
            if (c.getType() != channelType) continue;
            // Scans all channel rows for the one whose internal provider id matches the definition
            // of the requested type.
            Cursor cursor = context.getContentResolver().query(TvContractCompat.Channels.CONTENT_URI,
                    CHANNEL_PROJECTION, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Channel channel = Channel.fromCursor(cursor);
                        if (c.getInternalId().equalsIgnoreCase(channel.getInternalProviderId())) {
                            targetChannel = channel;
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) cursor.close();
            }

            // The flag is set as soon as the row is found, even if the row is already browsable or
            // the request below fails, so the request is never repeated for this type.
            if (targetChannel != null) {
                AppConfig.putBoolean(context, key, true);
            }
            // Only the first channel of the requested type is checked
            break;
        }

        // Nothing is requested when no row matched or when the matched row is browsable.
        if (targetChannel == null || targetChannel.isBrowsable()) return;

        // Asks the system to make the matched channel visible; the outcome comes back to the
        // Activity under request code 12341.
        Intent intent = new Intent("android.media.tv.action.REQUEST_CHANNEL_BROWSABLE");
        intent.putExtra("android.media.tv.extra.CHANNEL_ID", targetChannel.getId());

        try {
            context.startActivityForResult(intent, 12341);
        } catch (ActivityNotFoundException e) {
            // A device without a handler for this request only logs the error.
            Timber.e(e, "could not start add channel approval UI");
        }
    }

    /**
     * Channel row values shared by insert and update; the app link URI is parsed from the
     * definition's deep-link string.
     */
    private static Channel buildPreviewChannel(final Context context, final TvChannel channel) {
        Uri appLinkIntentUri = Uri.parse(channel.getUri());

        final Channel.Builder builder = new Channel.Builder()
                .setType("TYPE_PREVIEW")
                .setDisplayName(channel.getDisplayName())
                .setInternalProviderId(channel.getInternalId())
                .setDescription(channel.getDescription())
                .setAppLinkIntentUri(appLinkIntentUri);
        return builder.build();
    }

    /**
     * Mutates the passed TvChannel in both paths by setting its channel id. The logo is stored
     * only when a new row is inserted, so an existing row keeps its current logo.
     */
    static long getOrCreateChannel(final Context context, final TvChannel channel) {
        long channelId;

        if ((channelId = findChannelIdByName(context, channel.getInternalId())) >= 0) {
            channel.setChannelId(channelId);
            return channelId;
        }

        Timber.d("Creating channel: " + channel.getDisplayName());

        Channel localChannel = buildPreviewChannel(context, channel);
        Uri channelUri = context.getContentResolver()
                .insert(TvContractCompat.Channels.CONTENT_URI, localChannel.toContentValues());

        Timber.d("channel insert at " + channelUri);

        // The numeric row id is the last path segment of the URI the insert returns.
        channelId = ContentUris.parseId(channelUri);
        Timber.d("channel id " + channelId);

        channel.setChannelId(channelId);

        // The logo is stored only when the drawable converts to a non-null bitmap.
        Bitmap logoBitmap =
            RecommendationSyncHelper.drawableToBitmap(context, channel.getIconResId());
        if(logoBitmap != null) ChannelLogoUtils.storeChannelLogo(context, channelId, logoBitmap);

        return channelId;
    }

    /**
     * Matches on the ids resolved while building the defaults and returns null if none match.
     * Passing -1 returns the first default channel that has no provider row yet.
     */
    static TvChannel findChannelById(final Context context, final long channelId) {
        List<TvChannel> channels = buildDefaultChannels(context);
        for (TvChannel c : channels) {
            if (c.getChannelId() == channelId) return c;
        }
        return null;
    }

    /**
     * Returns the id of the first row whose internal provider id equals channelName ignoring case. Returns -1 when
     * nothing matches or the query gives no cursor.
     */
    static long findChannelIdByName(final Context context, final String channelName) {
        Cursor cursor = context.getContentResolver().query(TvContractCompat.Channels.CONTENT_URI,
                CHANNEL_PROJECTION, null,null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Channel c = Channel.fromCursor(cursor);
                    // channelName is the receiver of the comparison, so it must be non-null; a row
                    // with a null internal id simply does not match.
                    if (channelName.equalsIgnoreCase(c.getInternalProviderId())) {
                        Timber.d("Returning channel " + c.getId() + " from TV Provider.");
                        return c.getId();
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return -1;
    }

    /**
     * Returns every channel row the provider exposes to this query. The list is empty when there
     * is no cursor, and rows that give a null Channel are skipped.
     */
    public static List<Channel> getAllChannels(Context context) {
        List<Channel> channels = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(TvContractCompat.Channels.CONTENT_URI,
                CHANNEL_PROJECTION, null,null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Channel c = Channel.fromCursor(cursor);
                    if (c != null) channels.add(c);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return channels;
    }

    /**
     * Types 0 to 5 are each used once, and clearChannelPrograms relies on the same type-to-id
     * mapping. The program limit is 24 or 8 per channel.
     */
    static List<TvChannel> buildDefaultChannels(Context context) {
        List<TvChannel> channels = new ArrayList<>();

        TvChannel trending = new TvChannel();
        trending.setInternalId("TRENDING_CHANNEL_PROVIDER");
        trending.setDisplayName(context.getString(R.string.channel_filmix_viewing));
        trending.setProgramLimit(24);
        trending.setType(1);
        trending.setIconResId(R.mipmap.ic_launcher);
        trending.setUri(DeepLinks.buildCategoryUri(8, 1).toString());
        trending.setChannelId(findChannelIdByName(context, "TRENDING_CHANNEL_PROVIDER"));
        channels.add(trending);

        TvChannel hdrNow = new TvChannel();
        hdrNow.setInternalId("HDREZKA_NOW_WATCHING_CHANNEL_PROVIDER");
        hdrNow.setType(2);
        hdrNow.setDisplayName(context.getString(R.string.channel_hdrezka_viewing));
        hdrNow.setProgramLimit(24);
        hdrNow.setIconResId(R.mipmap.ic_launcher);
        hdrNow.setUri(DeepLinks.buildCategoryUri(8, 2).toString());
        hdrNow.setChannelId(findChannelIdByName(context, "HDREZKA_NOW_WATCHING_CHANNEL_PROVIDER"));
        channels.add(hdrNow);

        TvChannel hdrNewest = new TvChannel();
        hdrNewest.setInternalId("HDREZKA_NEWEST_CHANNEL_PROVIDER");
        hdrNewest.setType(3);
        hdrNewest.setDisplayName(context.getString(R.string.channel_hdrezka_new));
        hdrNewest.setProgramLimit(8);
        hdrNewest.setIconResId(R.mipmap.ic_launcher);
        hdrNewest.setUri(DeepLinks.buildCategoryUri(7, 3).toString());
        hdrNewest.setChannelId(findChannelIdByName(context, "HDREZKA_NEWEST_CHANNEL_PROVIDER"));
        channels.add(hdrNewest);

        TvChannel fxNewest = new TvChannel();
        fxNewest.setInternalId("FX_NEWEST_CHANNEL_PROVIDER");
        fxNewest.setType(4);
        fxNewest.setDisplayName(context.getString(R.string.channel_fx_new));
        fxNewest.setProgramLimit(8);
        fxNewest.setIconResId(R.mipmap.ic_launcher);
        fxNewest.setUri(DeepLinks.buildCategoryUri(7, 4).toString());
        fxNewest.setChannelId(findChannelIdByName(context, "FX_NEWEST_CHANNEL_PROVIDER"));
        channels.add(fxNewest);

        TvChannel fxPopular = new TvChannel();
        fxPopular.setInternalId("FX_POPULAR_CHANNEL_PROVIDER");
        fxPopular.setType(5);
        fxPopular.setDisplayName(context.getString(R.string.channel_fx_popular));
        fxPopular.setProgramLimit(24);
        fxPopular.setIconResId(R.mipmap.ic_launcher);
        fxPopular.setUri(DeepLinks.buildCategoryUri(0, 5).toString());
        fxPopular.setChannelId(findChannelIdByName(context, "FX_POPULAR_CHANNEL_PROVIDER"));
        channels.add(fxPopular);

        TvChannel watchHistory = new TvChannel();
        watchHistory.setInternalId("HISTORY_CHANNEL_PROVIDER");
        // History sets no program limit, so it keeps whatever default TvChannel has.
        watchHistory.setType(0);
        watchHistory.setDisplayName(context.getString(R.string.category_history));
        watchHistory.setIconResId(R.mipmap.ic_launcher);
        watchHistory.setUri(DeepLinks.buildCategoryUri(9, 0).toString());
        watchHistory.setChannelId(findChannelIdByName(context, "HISTORY_CHANNEL_PROVIDER"));
        channels.add(watchHistory);

        return channels;
    }

    /**
     * Maps a channel type to its internal id and hands it to
     * RecommendationSyncHelper.syncChannelPrograms; an unknown type does nothing.
     */
    public static void clearChannelPrograms(Context context, int channelType) {
        if (channelType == 1) {
            RecommendationSyncHelper.syncChannelPrograms(context, "TRENDING_CHANNEL_PROVIDER");
        } else if (channelType == 4) {
            RecommendationSyncHelper.syncChannelPrograms(context, "FX_NEWEST_CHANNEL_PROVIDER");
        } else if (channelType == 5) {
            RecommendationSyncHelper.syncChannelPrograms(context, "FX_POPULAR_CHANNEL_PROVIDER");
        } else if (channelType == 3) {
            RecommendationSyncHelper.syncChannelPrograms(context, "HDREZKA_NEWEST_CHANNEL_PROVIDER");
        } else if (channelType == 2) {
            RecommendationSyncHelper.syncChannelPrograms(context, "HDREZKA_NOW_WATCHING_CHANNEL_PROVIDER");
        } else if (channelType == 0) {
            RecommendationSyncHelper.syncChannelPrograms(context, "HISTORY_CHANNEL_PROVIDER");
        }
    }

    public static void updateChannel(Context context, TvChannel channel) {
        // A negative id means the channel has no provider row yet, for example -1 from the lookup,
        // so nothing is updated.
        if (channel == null || channel.getChannelId() < 0) return;

        Timber.d("Updating channel: " + channel.getDisplayName());
        Channel channelInfo = buildPreviewChannel(context, channel);
        context.getContentResolver().update(
                TvContractCompat.buildChannelUri(channel.getChannelId()),
                channelInfo.toContentValues(), null, null);

        Bitmap logoBitmap =
            RecommendationSyncHelper.drawableToBitmap(context, channel.getIconResId());

        // Rewrites the logo on every update when the drawable converts to a bitmap.
        if(logoBitmap != null) ChannelLogoUtils.storeChannelLogo(context, channel.getChannelId(), logoBitmap);
    }

}
