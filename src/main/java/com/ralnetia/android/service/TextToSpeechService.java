package com.ralnetia.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Speaks TALK_STRING. The engine is created on the first intent and then reused while tts is
 * non-null; texts that come before it is ready wait for it. It is shut down when the last queued
 * text has been spoken.
 */
public class TextToSpeechService extends IntentService implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {

	private TextToSpeech tts = null;
	private boolean done = false;
	private boolean ready = false;
	private int queued = 0;
	private final ArrayList<String> talk = new ArrayList<String>();

	public TextToSpeechService() {
		super("TextToSpeechService");
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {

		// Held against the engine's callbacks, which come on other threads.
		synchronized (this) {
			talk.add(workIntent.getStringExtra("TALK_STRING"));

			done = false;

			// On the first intent, speech waits for onInit; later intents speak at once when it
			// is ready.
			if (tts == null) {
				tts = new TextToSpeech(getApplicationContext(), this);
				tts.setOnUtteranceCompletedListener(this);
			} else if (ready) {
				speakOut();
			}
		}
	}

	private synchronized void speakOut() {
		HashMap<String, String> myHashAlarm = new HashMap<String, String>();
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_SYSTEM));
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "END_OF_TTS");

		if (tts != null) {
			for (String text : talk) {
				tts.speak(text, TextToSpeech.QUEUE_ADD, myHashAlarm);
				queued++;
			}
		}
		talk.clear();
	}

	@Override
	public void onDestroy() {

		// done: the engine failed to start. Queued speech goes on after the service has stopped.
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
			ready = false;
		}
	}

	@Override
	public synchronized void onUtteranceCompleted(String uttId) {

		if (uttId.equals("END_OF_TTS") && --queued == 0) {

			shutDown();

		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			ready = true;
			speakOut();
		} else {
			done = true;
			shutDown();
		}
	}
}
