/*
 * Checks for and starts speech recognition for voice search. It counts as available when at least
 * one activity handles the recognition intent. Enabled also requires the "voice_search_by_def"
 * config flag.
 */
@file:JvmName("VoiceSearchKt")

package app.ui

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.fragment.app.FragmentActivity
import com.peldavel.conf.AppConfig
import dkc.video.beta_vbox.R

fun Context.isVoiceSearchAvailable(): Boolean {
    val pm = packageManager
    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return pm.queryIntentActivities(intent, 0).size != 0
}

fun FragmentActivity.showVoiceSearchHint() {
    // Shown only when recognition is available, as a short toast at the bottom centre.
    if (isVoiceSearchAvailable()) showToastMessage(R.string.voice_search_btn_action_msg, null, true)
}

/**
 * Requests free-form recognition with one result and partial results. The searchable info's voice
 * prompt is used when its resource id is non-zero. Returns false without starting anything when no
 * activity resolves the intent.
 */
fun Activity.startVoiceSearch(): Boolean {
    val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
    val info = searchManager.getSearchableInfo(componentName)

    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
        putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        putExtra(
            RecognizerIntent.EXTRA_PROMPT,
            if (info.voicePromptTextId != 0) getString(info.voicePromptTextId) else null
        )
        putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
        putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
    }

    // 4000 is the request code of the voice search result
    return if (intent.resolveActivity(packageManager) != null) {
        startActivityForResult(intent, 4000)
        true
    } else false
}

fun Context.isVoiceSearchEnabled(): Boolean =
    AppConfig.getBoolean(this, "voice_search_by_def", false) && isVoiceSearchAvailable()
