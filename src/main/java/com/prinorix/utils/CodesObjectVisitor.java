/*
 * Base for visitors over the app's entity types: it has one visit overload per type, each with an
 * empty body, so a subclass overrides only the types it handles and calls for all other types do
 * nothing. Java picks the overload from the argument's declared type at compile time. A value
 * passed through a broader declared type therefore reaches the overload for that type rather than
 * the one for its runtime type.
 */
package com.prinorix.utils;

import com.prinorix.entity.Avatar;
import com.prinorix.entity.Book;
import com.prinorix.entity.CODESPlaylist;
import com.prinorix.entity.Collection;
import com.prinorix.entity.Game;
import com.prinorix.entity.Markup;
import com.prinorix.entity.News;
import com.prinorix.entity.RadioStation;
import com.prinorix.entity.RadioTrack;
import com.prinorix.entity.Show;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.Video;
import com.prinorix.entity.cues.Cue;
import com.prinorix.entity.cues.CueRequest;
import com.prinorix.entity.cues.Interaction;
import com.prinorix.entity.cues.Poll;
import com.prinorix.entity.cues.PollChoice;
import com.prinorix.entity.cues.Product;
import com.prinorix.entity.cues.ProductOffering;
import com.prinorix.entity.cues.ad.AdOpVideo;
import com.prinorix.entity.cues.ad.AdStatic;
import com.prinorix.entity.cues.ad.AdVast;
import com.prinorix.entity.cues.ad.AdVideo;
import com.prinorix.entity.message.Message;
import com.prinorix.entity.social.CODESCategory;
import com.prinorix.entity.social.Comment;
import com.prinorix.entity.social.HashTag;
import com.prinorix.entity.social.Image;
import com.prinorix.entity.social.Link;
import com.prinorix.entity.social.Notification;
import com.prinorix.entity.social.Post;

/**
 * Declared abstract though it has no abstract methods, so it can only be used through a subclass,
 * which may be anonymous and override a single overload.
 */
public abstract class CodesObjectVisitor {

    public void visit(Avatar avatar) {};
    public void visit(Book book) {};
    public void visit(CODESPlaylist codes_playlist) {};
    /**
     * Written in full because the simple name Character would resolve to java.lang.Character,
     * which is imported implicitly.
     */
    public void visit(com.prinorix.entity.Character character) {};
    public void visit(Collection collection) {};
    public void visit(Game game) {};
    public void visit(Markup markup) {};
    public void visit(News news) {};
    public void visit(RadioStation radio_station) {};
    public void visit(RadioTrack radio_track) {};
    public void visit(Show show) {};
    public void visit(UserInfo userinfo) {};
    public void visit(Video video) {};
    public void visit(Post post) {};
    public void visit(Cue cue) {}

    public void visit(CueRequest cueRequest) {
    }

    public void visit(Interaction interaction) {
    }

    public void visit(Poll poll) {
    }

    public void visit(PollChoice pollChoice) {
    }

    public void visit(Notification notification) {};
    public void visit(Image image) {};
    public void visit(HashTag hashTag) {};
    public void visit(Comment comment) {};
    public void visit(CODESCategory category) {};
    public void visit(Message message) {};
    public void visit(Link link) {};
    public void visit(Product product){}

    public void visit(ProductOffering productOffering) {
    }

    /**
     * Each ad type has its own empty overload, so a subclass that overrides only visit(Cue) still
     * does nothing for an argument declared as one of these types.
     */
    public void visit(AdOpVideo adOpVideo) {
    }

    public void visit(AdStatic adStatic) {
    }

    public void visit(AdVast adVast) {
    }

    public void visit(AdVideo adVideo){

    }

}
