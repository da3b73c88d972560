/*
 * Process-wide holder for four media lists: greetings, frames, GIFs and stickers. getInstance and
 * ensureInstance create the single instance only while the static field is null. Each list stays
 * null until its setter runs, and the getters return the stored reference itself, so all callers
 * share one list.
 */
package galsavio.new_year_2015_fireworks;

import galsavio.new_year_2015_fireworks.media.Media;

import java.util.ArrayList;

public class MediaRepository {

    /**
     * Public and mutable, so it can be read or replaced directly; it is null until one of the two
     * methods below first runs.
     */
    public static MediaRepository instance;

    private ArrayList<Media> greetings;
    private ArrayList<Media> frames;
    private ArrayList<Media> gifs;
    private ArrayList<Media> stickers;

    public static MediaRepository getInstance(){
        if(instance == null){
            instance = new MediaRepository();
        }

        return instance;
    }

    static void ensureInstance(){
        if(instance == null){
            instance = new MediaRepository();
        }
    }

    ArrayList<Media> getGreetings() {
        return greetings;
    }

    ArrayList<Media> getFrames() {
        return frames;
    }

    ArrayList<Media> getStickers() {
        return stickers;
    }

    ArrayList<Media> getGifs(){
        return gifs;
    }

    void setGreetings(ArrayList<Media> greetings) {
        this.greetings = greetings;
    }

    void setFrames(ArrayList<Media> frames) {
        this.frames = frames;
    }

    void setStickers(ArrayList<Media> stickers) {
        this.stickers = stickers;
    }

    void setGifs(ArrayList<Media> gifs){
        this.gifs = gifs;
    }
}
