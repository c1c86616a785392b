package de.norrerex.atlantis.comm;

/**
 * A player's skin as Mojang hands it out: the base64 "textures" value and its signature. Either
 * may be null.
 */
public class Skin {

    private String value;
    private String signature;

    public Skin() {}

    public Skin(String value, String signature) {
        this.value = value;
        this.signature = signature;
    }

    public boolean hasSkin() {
        return this.value != null && !this.value.isEmpty();
    }

    public String getSkin() {
        return this.value;
    }

    public boolean hasSignature() {
        return this.signature != null && !this.signature.isEmpty();
    }

    public String getSignature() {
        return this.signature;
    }
}
