package com.ralnetia.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;

/**
 * Speaks TALK_STRING. The engine is created on the first intent and then reused while tts is
 * non-null.
 */
public class TextToSpeechService extends IntentService implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {

	private TextToSpeech tts = null;
	private boolean done = false;
	private String talk;

	public TextToSpeechService() {
		super("TextToSpeechService");
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {

		talk = workIntent.getStringExtra("TALK_STRING");

		done = false;

		// On the first intent, speech waits for onInit; later intents speak at once.
		if (tts == null) {
			tts = new TextToSpeech(getApplicationContext(), this);
			tts.setOnUtteranceCompletedListener(this);
		} else {
			speakOut();
		}
	}

	private void speakOut() {
		HashMap<String, String> myHashAlarm = new HashMap<String, String>();
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_SYSTEM));
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "END_OF_TTS");

		// done lets onDestroy shut the engine down.
		done = true;

		if (tts != null)
			tts.speak(talk, TextToSpeech.QUEUE_ADD, myHashAlarm);
	}

	@Override
	public void onDestroy() {

		if (done) {

			// Clean up TTS resources
			shutDown();
		}

		super.onDestroy();
	}

	private synchronized void shutDown() {

		if (tts != null) {
			tts.stop();
			tts.shutdown();

			tts = null;
		}
	}

	@Override
	public void onUtteranceCompleted(String uttId) {

		if (uttId.equals("END_OF_TTS")) {

			shutDown();

		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			speakOut();
		} else {
			done = true;
		}
	}
}
