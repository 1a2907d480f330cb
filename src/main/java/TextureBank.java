/*
 * Loads the shared static textures for a scene: two ground tiles, sky, cloud, damage bar and
 * pattern. tilesAlt always holds the unmodified tiles. tiles either reuse them or hold rebuilt
 * copies that are recoloured and, in night mode, darkened. release() disposes everything and must
 * only follow load().
 */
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

    /**
     * In day mode tile 0 is recoloured when b3 and playerSide differ, and tile 1 when b3 is false.
     * For example, day with playerSide true and b3 false recolours both. Night mode always
     * rebuilds both tiles and the sky at brightness 30.
     */
    public static final void load(final boolean day, final boolean playerSide, final boolean b3) throws IOException {
        TextureBuilder.configure(false, false);
        TextureBank.tiles = new Texture[2];
        TextureBank.tilesAlt = new Texture[2];
        TextureBank.tilesAlt[0] = new Texture(Layout.loadResource("/res/tex1.bmp"), true);
        TextureBank.tilesAlt[1] = new Texture(Layout.loadResource("/res/tex2.bmp"), true);
        TextureBank.cloudTexture = new Texture(Layout.loadResource("/res/cloud.bmp"), true);
        TextureBank.damageBarTexture = new Texture(Layout.loadResource("/res/damagebar.bmp"), true);
        TextureBank.patternTexture = new Texture(Layout.loadResource("/res/pattern.bmp"), true);
        if (day) {
            // By default the tiles share the tilesAlt objects. release() compares references so a
            // shared texture is disposed only once.
            TextureBank.tiles[0] = TextureBank.tilesAlt[0];
            TextureBank.tiles[1] = TextureBank.tilesAlt[1];
            TextureBank.skyTexture = new Texture(Layout.loadResource("/res/sky.bmp"), true);
            if (b3 ^ playerSide) {
                // configure is set before each builder is created, so each builder is made under
                // its own settings.
                TextureBuilder.configure(true, true);
                final TextureBuilder tex1Builder = new TextureBuilder("/res/tex1.bmp");
                tex1Builder.recolour(4, 100);
                TextureBank.tiles[0] = tex1Builder.build();
            }
            if (!b3) {
                TextureBuilder.configure(true, false);
                final TextureBuilder tex2Builder = new TextureBuilder("/res/tex2.bmp");
                tex2Builder.recolour(4, 100);
                TextureBank.tiles[1] = tex2Builder.build();
            }
            // Requests collection of the builders' working data before the scene starts.
            System.gc();
        }
        else {
            TextureBuilder.configure(false, true);
            final TextureBuilder tex1Builder = new TextureBuilder("/res/tex1.bmp");
            if (b3 ^ playerSide) {
                tex1Builder.recolour(4, 100);
            }
            tex1Builder.setBrightness(30);
            TextureBank.tiles[0] = tex1Builder.build();
            TextureBuilder.configure(false, false);
            final TextureBuilder tex2Builder = new TextureBuilder("/res/tex2.bmp");
            if (!b3) {
                tex2Builder.recolour(4, 100);
            }
            tex2Builder.setBrightness(30);
            TextureBank.tiles[1] = tex2Builder.build();
            final TextureBuilder skyBuilder = new TextureBuilder("/res/sky.bmp");
            skyBuilder.setBrightness(30);
            TextureBank.skyTexture = skyBuilder.build();
            System.gc();
        }
    }

    public static final void release() {
        // A tile is disposed separately only when it is a rebuilt copy. The originals are disposed
        // below in either case.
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
