/*
 * Sends Mail objects to an in-process GreenMail SMTP server and checks what arrives: a plain
 * message, a multipart message with an attachment, and a refused message with an empty subject. A
 * last test uses a hand-written socket peer to check that the client asks for STARTTLS right after
 * EHLO when the server offers it. @Before and @After give each test a fresh server.
 */
package com.welsalia.wifi.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailTest {

    private GreenMail smtp;

    @Before
    public void startSmtp() {
        // Port 0 picks a free port, which mail() reads back from the running server. setUser
        // creates the account matching the login and password passed to Mail.
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        smtp.setUser("tester@127.0.0.1", "tester", "secret");
    }

    @After
    public void stopSmtp() {
        smtp.stop();
    }

    /**
     * Builds a message with every field pointing at the test server, so each test changes only the
     * field it checks.
     */
    private Mail mail(String subject) {
        Mail mail = new Mail("tester", "secret");
        mail.setHost("127.0.0.1");
        mail.setPort(String.valueOf(smtp.getSmtp().getPort()));
        mail.setFrom("phone@127.0.0.1");
        mail.setTo(new String[]{"tester@127.0.0.1"});
        mail.setSubject(subject);
        mail.setBody("TP-LINK: PASS");
        return mail;
    }

    @Test
    public void plainMailCarriesItsBody() throws Exception {
        assertTrue(mail("result").sendEmail());

        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("result", received[0].getSubject());
        assertEquals("TP-LINK: PASS", GreenMailUtil.getBody(received[0]).trim());
    }

    @Test
    public void multipartMailCarriesBodyAndAttachment() throws Exception {
        File log = File.createTempFile("wifitest", ".txt");
        Files.write(log.toPath(), "log line".getBytes());
        Mail mail = mail("with log");
        mail.addAttachment(log.getPath());

        assertTrue(mail.sendMultipartEmail());

        MimeMultipart parts = (MimeMultipart) smtp.getReceivedMessages()[0].getContent();
        assertEquals(2, parts.getCount());
        // The attachment is part 0 and carries the full path given to addAttachment as its file
        // name. The text body is part 1.
        assertEquals(log.getPath(), parts.getBodyPart(0).getFileName());
        assertEquals("TP-LINK: PASS", parts.getBodyPart(1).getContent());
        log.delete();
    }

    @Test
    public void mailWithAnEmptyFieldIsRefused() throws Exception {
        // Only the subject is empty. Both send methods return false, and the server receives
        // nothing.
        assertFalse(mail("").sendEmail());
        assertFalse(mail("").sendMultipartEmail());
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    public void credentialsWaitForStartTlsWhenTheServerOffersIt() throws Exception {
        // A raw socket with a backlog of 1 plays a minimal SMTP server. It sends a greeting, reads
        // EHLO, offers STARTTLS and AUTH, then records the client's next command.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Mail mail = mail("result");
            mail.setPort(String.valueOf(server.getLocalPort()));
            String[] afterEhlo = new String[1];
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    OutputStream out = s.getOutputStream();
                    out.write("220 test\r\n".getBytes());
                    in.readLine();
                    out.write("250-test\r\n250-STARTTLS\r\n250 AUTH PLAIN LOGIN\r\n".getBytes());
                    afterEhlo[0] = in.readLine();
                    // Refusing TLS makes the client fail. Only the recorded command matters, and a
                    // client that sent AUTH at this point would fail the assertion.
                    out.write("454 no TLS here\r\n".getBytes());
                } catch (Exception ignored) {
                }
            });
            peer.start();
            try {
                mail.sendEmail();
            } catch (javax.mail.MessagingException refused) {
                // the peer ends the session
            }
            // Joining with a 5 s limit keeps the test from hanging if the client never connects.
            // In that case afterEhlo stays null and the assertion fails.
            peer.join(5000);
            assertEquals("STARTTLS", afterEhlo[0]);
        }
    }
}
