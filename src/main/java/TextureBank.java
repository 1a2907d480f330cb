import com.mascotcapsule.micro3d.v3.Texture;

import java.io.IOException;

public final class TextureBank
{
    public static Texture[] tiles;
    public static Texture[] tilesAlt;

    public static Texture skyTexture;
    public static Texture patternTexture;
    public static Texture damageBarTexture;
    public static Texture cloudTexture;

    private TextureBank() {
    }

    public static final void load(final boolean b, final boolean b2, final boolean b3) throws IOException {
        TextureBuilder.configure(false, false);
        TextureBank.tiles = new Texture[2];
        TextureBank.tilesAlt = new Texture[2];
        TextureBank.tilesAlt[0] = new Texture(Layout.loadResource("/res/tex1.bmp"), true);
        TextureBank.tilesAlt[1] = new Texture(Layout.loadResource("/res/tex2.bmp"), true);
        TextureBank.cloudTexture = new Texture(Layout.loadResource("/res/cloud.bmp"), true);
        TextureBank.damageBarTexture = new Texture(Layout.loadResource("/res/damagebar.bmp"), true);
        TextureBank.patternTexture = new Texture(Layout.loadResource("/res/pattern.bmp"), true);
        if (b) {
            TextureBank.tiles[0] = TextureBank.tilesAlt[0];
            TextureBank.tiles[1] = TextureBank.tilesAlt[1];
            TextureBank.skyTexture = new Texture(Layout.loadResource("/res/sky.bmp"), true);
            if (b3 ^ b2) {
                TextureBuilder.configure(true, true);
                final TextureBuilder textureBuilder = new TextureBuilder("/res/tex1.bmp");
                textureBuilder.reduce(4, 100);
                TextureBank.tiles[0] = textureBuilder.build();
            }
            if (!b3) {
                TextureBuilder.configure(true, false);
                final TextureBuilder textureBuilder2 = new TextureBuilder("/res/tex2.bmp");
                textureBuilder2.reduce(4, 100);
                TextureBank.tiles[1] = textureBuilder2.build();
            }
            System.gc();
        }
        else {
            TextureBuilder.configure(false, true);
            final TextureBuilder textureBuilder3 = new TextureBuilder("/res/tex1.bmp");
            if (b3 ^ b2) {
                textureBuilder3.reduce(4, 100);
            }
            textureBuilder3.setQuality(30);
            TextureBank.tiles[0] = textureBuilder3.build();
            TextureBuilder.configure(false, false);
            final TextureBuilder textureBuilder4 = new TextureBuilder("/res/tex2.bmp");
            if (!b3) {
                textureBuilder4.reduce(4, 100);
            }
            textureBuilder4.setQuality(30);
            TextureBank.tiles[1] = textureBuilder4.build();
            final TextureBuilder textureBuilder5 = new TextureBuilder("/res/sky.bmp");
            textureBuilder5.setQuality(30);
            TextureBank.skyTexture = textureBuilder5.build();
            System.gc();
        }
    }

    public static final void release() {
        if (TextureBank.tiles[0] != TextureBank.tilesAlt[0]) TextureBank.tiles[0].dispose();
        if (TextureBank.tiles[1] != TextureBank.tilesAlt[1]) TextureBank.tiles[1].dispose();
        TextureBank.tilesAlt[0].dispose();
        TextureBank.tilesAlt[1].dispose();
        TextureBank.skyTexture.dispose();
        TextureBank.patternTexture.dispose();
        TextureBank.damageBarTexture.dispose();
        TextureBank.cloudTexture.dispose();
    }
}
