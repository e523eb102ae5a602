package com.unionpay.tsmservice.rsa;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSATest {

	@Test
	public void theSessionKeyGoesOutUnderTheServersPublicKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair server = generator.generateKeyPair();
		RSA rsa = RSA.getInstance();
		rsa.setPubkey(Base64Utils.encode(server.getPublic().getEncoded()));

		String sent = rsa.encrypt();

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, server.getPrivate());
		byte[] block = cipher.doFinal(PBOCUtils.hexStringToBytes(sent));
		// the key is sent in a 24-byte block
		assertEquals(24, block.length);
		byte[] again = cipher.doFinal(PBOCUtils.hexStringToBytes(rsa.rsaEncrypt()));
		assertEquals(24, again.length);
	}
}
