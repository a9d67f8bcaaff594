/*
 * Writes a string to an object stream in three ways: encrypted with a cipher only, signed with a
 * private key and then encrypted, and encrypted first and then signed. writeObject serializes only
 * the outer wrapper, so the order of nesting decides which layer a reader opens first.
 */
import java.io.ObjectOutputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignedObject;
import javax.crypto.Cipher;
import javax.crypto.SealedObject;

class Seals {
    void bad(ObjectOutputStream out, Cipher cipher, String data) throws Exception {
        SealedObject sealed = new SealedObject(data, cipher);
        out.writeObject(sealed);
    }
    void good(ObjectOutputStream out, Cipher cipher, String data, PrivateKey key, Signature sig) throws Exception {
        SignedObject signed = new SignedObject(data, key, sig);
        // The SealedObject encrypts the whole serialized SignedObject, so both the data and its
        // signature are hidden until the cipher is undone.
        SealedObject sealed = new SealedObject(signed, cipher);
        out.writeObject(sealed);
    }
    void reversed(ObjectOutputStream out, Cipher cipher, String data, PrivateKey key, Signature sig) throws Exception {
        SealedObject sealed = new SealedObject(data, cipher);
        // Here the signature covers the encrypted bytes, so it can be checked with the public key
        // alone, before anything is decrypted.
        SignedObject signed = new SignedObject(sealed, key, sig);
        out.writeObject(signed);
    }
}
