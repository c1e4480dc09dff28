/*
 * Call prepareCommandRequest before postPipelineRequest: it fills the request field that the post
 * sends, and posting first fails on the null request. The request is kept, so one preparation can
 * be posted again.
 */
package com.calvetro.pipelineCommander;

import com.calvetro.users.UserManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Sends a command request to the server's pipeline over HTTP.
 */
public class PipelineCommander {

	private String host;
	private int port;
	private String request;

	public PipelineCommander(String host, int port, UserManager userManager) {
		this.host = host.startsWith("http://") || host.startsWith("https://") ? host : "http://" + host;
		this.port = port;
	}

	public static String md5Hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the number positive and %032x restores leading zeros, so the result
			// is always 32 lowercase hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Keeps the request to post; the password is sent as its md5Hash.
	 */
	public void prepareCommandRequest(String login, String password, String command, boolean wait, String directory, boolean background) {
		// The hash and the booleans need no encoding. A null directory is sent empty, but a null
		// login, password or command throws.
		request = "login=" + encode(login) + "&password=" + md5Hash(password) + "&command=" + encode(command)
				+ "&wait=" + wait + "&directory=" + encode(directory == null ? "" : directory) + "&background=" + background;
	}

	/**
	 * Posts the prepared request and copies the answer into output, flushed.
	 */
	public void postPipelineRequest(Writer output) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(host + ":" + port + "/gpro/pipeline.php").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(request.getBytes(StandardCharsets.UTF_8));
		}
		// An HTTP error status makes getInputStream throw IOException, so output receives nothing.
		try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
			in.transferTo(output);
		}
		output.flush();
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

}
