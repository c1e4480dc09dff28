/*
 * run blocks until the stream ends, so it belongs on a thread of its own. Each line reaches the
 * consumer without its line ending, decoded with the platform default charset.
 */
package com.calvetro.servercommons.dialogs.preferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.function.Consumer;

/**
 * Hands each line of a child process's output to a consumer.
 */
class StreamGrapper implements Runnable {

	private InputStream inputStream;
	private Consumer<String> consumer;

	public StreamGrapper(InputStream inputStream, Consumer<String> consumer) {
		this.inputStream = inputStream;
		this.consumer = consumer;
	}

	@Override
	public void run() {
		new BufferedReader(new InputStreamReader(inputStream)).lines().forEach(consumer);
	}

}
