/*
 * The constructor builds one JavaMail Session and registers this object as its Authenticator, so
 * getPasswordAuthentication supplies the stored user and password whenever the server asks for a
 * login. sendMailwithoutattachment then builds a message on that shared session and hands it to
 * Transport.send. The method is synchronized, so concurrent callers on one sender send one at a
 * time.
 */
package com.melmeto.model;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail over SMTP with JavaMail. The server is a setting: the system properties
 * mail.smtp.host and mail.smtp.port (Gmail's SSL port 465 when unset); SSL is used on port 465.
 */
public class GMailSender extends Authenticator {

	private final String user;
	private final String password;
	private final Session session;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;
		String port = System.getProperty("mail.smtp.port", "465");
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
		props.setProperty("mail.smtp.port", port);
		props.setProperty("mail.smtp.auth", "true");
		// SSL is enabled only when the port string is exactly "465". For example, port 587 yields
		// "false", so the connection is plain SMTP with no SSL wrapping.
		props.setProperty("mail.smtp.ssl.enable", "" + port.equals("465"));
		// Both limits are in milliseconds, so a connect or read that stalls for 10 s fails with a
		// MessagingException rather than blocking the caller.
		props.setProperty("mail.smtp.connectiontimeout", "10000");
		props.setProperty("mail.smtp.timeout", "10000");
		session = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * recipients is a comma-separated list of addresses.
	 */
	public synchronized void sendMailwithoutattachment(String subject, String body, String sender, String recipients)
			throws MessagingException {
		MimeMessage message = new MimeMessage(session);
		message.setSender(new InternetAddress(sender));
		message.setFrom(new InternetAddress(sender));
		message.setSubject(subject);
		message.setText(body);
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		Transport.send(message);
	}
}
