/*
 * Hosts a title field and a rich editor for composing a board topic, turning the editor's cells
 * into HTML on publish or draft save and parsing HTML back into cells when an existing topic or
 * draft is opened. The title watcher posts a PublishReadyEvent on every change to report whether
 * the title length allows publishing. Two event subscriptions feed the editor: one records users
 * chosen for @-mentions in userMap, the other appends parsed link cards. onCreateView must run
 * before the public methods, since they use editor and title; the subscriptions are registered in
 * onViewCreated and unregistered in onDestroyView.
 */
package com.calmevel.yunying.function.publishtopic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.Subscription;
import com.calmevel.morecore.eventbus.bus.AtChooseEvent;
import com.calmevel.morecore.eventbus.bus.PublishReadyEvent;
import com.calmevel.morecore.eventbus.bus.UrlParserEvent;
import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.UrlCard;
import com.calmevel.morecore.model.User;
import com.calmevel.morecore.network.response.STSResponse;
import com.calmevel.morecore.network.response.SessionResponse;
import com.calmevel.morecore.network.response.TopicDetailResponse;
import com.calmevel.morecore.store.db.TopicDraft;
import com.calmevel.morecore.store.sdcard.SDCardUtil;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.moreviewtype.view.MyTextView;
import com.calmevel.richeditview.CardInfo;
import com.calmevel.richeditview.KoalaBaseCellView;
import com.calmevel.richeditview.KoalaCardView;
import com.calmevel.richeditview.KoalaRichEditorView;
import com.calmevel.yunying.R;
import com.calmevel.yunying.controller.BaseFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PublishBoardContentFragment extends BaseFragment {

    /**
     * Rich editor whose ordered cells are the source for buildHtml, getImages, findFirstAttachment
     * and isTopicDetailAllowToCommit.
     */
    private KoalaRichEditorView editor;
    private AppBarLayout appBarLayout;
    private EditText title;
    /**
     * Kept so a listener set before the view exists can still be attached in onViewCreated.
     */
    private KoalaRichEditorView.OnStatusListener keyStatusListener;
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Resetting to black on every change clears the over-limit highlight once the title is
            // shortened again.
            title.setTextColor(getResources().getColor(R.color.black));
            // Length is measured after trimming, so "  abc  " counts as 3 characters and
            // publishing stays disabled.
            int textLength = title.getText().toString().trim().length();
            // Publishing is ready only for 4 to 50 trimmed characters; a 51-character title turns
            // the focus colour, shows the limit toast and posts false.
            if (textLength >= 4) {
                if (textLength > 50) {
                    title.setTextColor(getResources().getColor(R.color.focus));
                    ToastUtil.INSTANCE.show(R.string.input_text_limit);
                    EventBus.getDefault().post(new PublishReadyEvent(false));
                } else
                    EventBus.getDefault().post(new PublishReadyEvent(true));

            } else {
                EventBus.getDefault().post(new PublishReadyEvent(false));
            }
        }
    };
    /**
     * Bound to the main looper so addImage and addCard apply editor changes on the UI thread,
     * whichever thread calls them.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private Map<String, String> userMap;
    private Subscription<AtChooseEvent> atChooseEventSubscription = new Subscription<AtChooseEvent>() {
        @Override
        public void handleMessage(AtChooseEvent message) {
            // Events carrying another tag come from other screens and are ignored.
            if (message.getTag() == Constants.INSTANCE.getAT_FROM_TOPIC()) {
                userMap.put(message.getUser().id, message.getUser().username);
            }
        }
    };
    private Subscription<UrlParserEvent> urlParserEventSubscription = new Subscription<UrlParserEvent>() {
        @Override
        public void handleMessage(UrlParserEvent message) {
            // Cards parsed from a pasted URL go through addCard, which defers the insert to the
            // main thread.
            addCard(message.getCard());
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_board_publish, container, false);
        userMap = new HashMap<>();
        editor = rootView.findViewById(R.id.rich_editor);
        editor.setMargin((int) getResources().getDimension(R.dimen.horizontal_margin));
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        // Both an already published topic and a saved draft can arrive as intent extras; the topic
        // wins further down.
        TopicDraft oldDraft = (TopicDraft) getActivity().getIntent().getSerializableExtra(Constants.INSTANCE.getINTENT_DRAFT());
        TopicDetailResponse oldTopic = (TopicDetailResponse) getActivity().getIntent().getSerializableExtra(Constants.INSTANCE.getINTENT_TOPIC_EDIT());
        SimpleDraweeView authorAvatar = rootView.findViewById(R.id.fragment_board_publish_avatar);
        MyTextView authorName = rootView.findViewById(R.id.fragment_board_publish_author);
        title = rootView.findViewById(R.id.fragment_board_publish_title);
        title.addTextChangedListener(this.watcher);
        title.requestFocus();
        title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    title.clearFocus();
                }
            }
        });
        SessionResponse sessionResponse = GlobalController.INSTANCE.getUserInfo();
        if (sessionResponse != null) {
            User u = sessionResponse.cloneUser();
            // A session whose user has an empty id closes the activity; with no session at all the
            // author header is simply left unset.
            if (StringUtils.INSTANCE.isEmpty(u.id)) {
                getActivity().finish();
            } else {
                // The avatar URL gets a resize suffix built from the size of the target view.
                authorAvatar.setImageURI(u.avatar.getUrl() + StringUtils.INSTANCE.buildImageResize(authorAvatar));
                authorName.setText(u.username);
            }
        }

        // The topic body is parsed unconditionally, while a draft body is parsed only when it is
        // non-empty; in both cases the cursor is placed after the title text.
        if (oldTopic != null) {
            title.setText(oldTopic.getTitle());
            title.setSelection(title.length());
            initEditTopic(oldTopic.getBody());
        } else if (oldDraft != null) {
            title.setText(oldDraft.title);
            title.setSelection(title.length());
            if (!StringUtils.INSTANCE.isEmpty(oldDraft.body))
                initEditTopic(oldDraft.body);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events stop reaching the fragment
        // once its view is gone.
        EventBus.getDefault().register(atChooseEventSubscription);
        EventBus.getDefault().register(urlParserEventSubscription);
        if (keyStatusListener != null)
            editor.setKeyStatusListener(keyStatusListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(atChooseEventSubscription);
        EventBus.getDefault().unregister(urlParserEventSubscription);
    }

    /**
     * Works before or after the view exists: the listener is stored and, if the editor is already
     * created, attached immediately.
     */
    public void setKeyStatusListener(KoalaRichEditorView.OnStatusListener keyStatusListener) {
        this.keyStatusListener = keyStatusListener;
        if (editor != null)
            editor.setKeyStatusListener(keyStatusListener);
    }

    /**
     * The formatting helpers below delegate to the editor's focused cell and need onCreateView to
     * have run.
     */
    public void setH1() {
        editor.setStyleH1();
    }

    public void setH2() {
        editor.setStyleH2();
    }

    public void setQuote() {
        editor.setQuote();
    }

    public void setSection(int s) {
        editor.setSection(s);
    }

    public void setBold() {
        editor.setBold();
    }

    /**
     * Falls back to the title field when no editor cell holds focus, so callers always get a view
     * to target.
     */
    public View getFocusView() {
        View focus;
        if (editor.getCurrentFocusEdit() == null)
            focus = title;
        else
            focus = editor.getCurrentFocusEdit();
        return focus;
    }

    /**
     * Commit is allowed with more than one cell, or when the single first cell has text or an
     * image URL; one empty text cell returns false. The editor is expected to hold at least one
     * cell, since item 0 is read directly.
     */
    public boolean isTopicDetailAllowToCommit() {
        int length = editor.getItemCount();
        if (length > 1)
            return true;
        if (!StringUtils.INSTANCE.isEmpty(editor.getItem(0).getText().toString()))
            return true;
        if (!StringUtils.INSTANCE.isEmpty(editor.getItem(0).getUrl()))
            return true;
        return false;
    }

    public String getTitle() {
        return title.getText().toString();
    }

    public String getContent(STSResponse stsResponse) {
        String html = buildHtml(stsResponse, editor.getAllViews());
        for (String id : userMap.keySet()) {
            String name = userMap.get(id);
            String atText = StringUtils.INSTANCE.AtFormat(name, id);
            html = html.replace("@" + name, atText);
        }
        return StringUtils.INSTANCE.atSpan(html);
    }

    // cell types: 1 text, 2 image, 4 card; sections: 1 ordered list, 2 unordered list
    private String buildHtml(STSResponse stsResponse, List<KoalaBaseCellView> views) {
        // lastSection records the open list: 0 none, 1 for an ol, 2 for a ul. Every non-list block
        // closes an open list before writing itself.
        StringBuilder html = new StringBuilder();
        int lastSection = 0;
        for (int i = 0; i < views.size(); i++) {
            KoalaBaseCellView v = views.get(i);
            if (v.getType() == 1) {
                String text = v.getHtmlText();
                // Text cells with empty HTML are skipped entirely, so they neither open nor close
                // a list.
                if (!StringUtils.INSTANCE.isEmpty(text)) {
                    // Quote is checked before style or section, so a quoted heading or list item
                    // is written as a plain blockquote.
                    if (v.isQuote()) {
                        if (lastSection == 1) {
                            html.append("</ol>");
                        } else if (lastSection == 2) {
                            html.append("</ul>");
                        }
                        lastSection = 0;
                        html.append("<blockquote>");
                        html.append(text);
                        html.append("</blockquote>");
                    } else {
                        if (v.getStyle() == 1) {
                            if (lastSection == 1) {
                                html.append("</ol>");
                            } else if (lastSection == 2) {
                                html.append("</ul>");
                            }
                            lastSection = 0;
                            html.append("<h1>");
                            html.append(text);
                            html.append("</h1>");
                        } else if (v.getStyle() == 2) {
                            if (lastSection == 1) {
                                html.append("</ol>");
                            } else if (lastSection == 2) {
                                html.append("</ul>");
                            }
                            lastSection = 0;
                            html.append("<h2>");
                            html.append(text);
                            html.append("</h2>");
                        } else if (v.getSection() == 1) {
                            // Switching list kinds closes one list and opens the other; sections
                            // 1, 1, 2 yield an ol with two items followed by a ul with one.
                            if (lastSection == 0) {
                                html.append("<ol>");
                            } else if (lastSection == 2) {
                                html.append("</ul>");
                                html.append("<ol>");
                            }
                            html.append("<li>");
                            html.append(text);
                            html.append("</li>");
                            lastSection = 1;
                        } else if (v.getSection() == 2) {
                            if (lastSection == 0) {
                                html.append("<ul>");
                            } else if (lastSection == 1) {
                                html.append("</ol>");
                                html.append("<ul>");
                            }
                            html.append("<li>");
                            html.append(text);
                            html.append("</li>");
                            lastSection = 2;
                        } else {
                            if (lastSection == 1) {
                                html.append("</ol>");
                            } else if (lastSection == 2) {
                                html.append("</ul>");
                            }
                            html.append("<p>");
                            html.append(text);
                            html.append("</p>");
                            lastSection = 0;
                        }
                        // When this text cell is the last view, any open list is closed here
                        // because the loop writes nothing after it.
                        if (i == views.size() - 1) {
                            if (lastSection == 1) {
                                html.append("</ol>");
                            } else if (lastSection == 2) {
                                html.append("</ul>");
                            }
                            lastSection = 0;
                        }
                    }
                }
            } else if (v.getType() == 2) {
                // An image always ends an open list before the figure is written.
                if (lastSection == 1) {
                    html.append("</ol>");
                } else if (lastSection == 2) {
                    html.append("</ul>");
                }
                lastSection = 0;
                html.append("<figure>");
                html.append("<img src=\"");
                String url = v.getUrl();
                // URLs starting with "http" are already remote and copied unchanged. Local paths
                // become upload URLs through SDCardUtil when STS data is given, and stay as local
                // paths when it is null.
                if (url.startsWith("http")) {
                    html.append(url);
                } else {
                    if (stsResponse == null) {
                        html.append(v.getUrl());
                    } else {
                        // GIFs keep the bare upload URL; every other format gets the processing
                        // query suffix appended.
                        if (v.getUrl().endsWith(".gif")) {
                            html.append(SDCardUtil.INSTANCE.buildUploadImageUrl(stsResponse, v.getUrl()));
                        } else {
                            html.append(SDCardUtil.INSTANCE.buildUploadImageUrl(stsResponse, v.getUrl()) + "?x-oss-process=image/format,jpg/interlace,1");
                        }
                    }
                }
                html.append("\"");
                // Width and height are written as attributes because initEditTopic skips figures
                // that lack either one.
                html.append(" width=");
                html.append("\"");
                html.append(v.getImageWidth());
                html.append("\"");
                html.append(" height=");
                html.append("\"");
                html.append(v.getImageHeight());
                html.append("\">");
                html.append("</figure>");
            } else if (v.getType() == 4) {
                if (lastSection == 1) {
                    html.append("</ol>");
                } else if (lastSection == 2) {
                    html.append("</ul>");
                }
                lastSection = 0;
                // buildCard appends to the same builder and returns it, so the reassignment keeps
                // the same content.
                html = buildCard((KoalaCardView) v, html);
            }
        }
        return html.toString();
    }

    /**
     * <a href="url">
     * <div  class="msp-card link-card" src="http://baidu.com">
     * <div class="card-main">
     * <div class="card-title">title</div>
     * <div class="card-intro">这里基本是文章的简介，（看豆瓣）</div>
     * <div class="card-extra-info"><img src="https://pic2.zhimg.com/20e1f45941bed113c584390e1dc6c1ac_m.jpg">
     * <span >zhihu.com</span>
     * </div>
     * </div>
     * <div class="card-thumbnail"><img src="https://pic2.zhimg.com/20e1f45941bed113c584390e1dc6c1ac_m.jpg"></div>
     * </div>
     * </a>
     */
    private StringBuilder buildCard(KoalaCardView view, StringBuilder html) {
        // The card URL is written twice, as the anchor href and as the div src; initEditTopic
        // reads it back from src. Text and URLs from the card pass through escapeHtml.
        UrlCard urlCard = view.getData();
        html.append(" <a href=\"");
        html.append(escapeHtml(urlCard.url));
        html.append("\"");
        html.append(">");
        // The card type picks the CSS class that initEditTopic later maps back: music, video,
        // everything else link.
        switch (CardInfo.getTypeByCode(view.getData().type)) {
            case CardInfo.TYPE_MUSIC:
                html.append(" <div  class=\"msp-card music-card\" ");
                break;
            case CardInfo.TYPE_VIDEO:
                html.append(" <div  class=\"msp-card video-card\" ");
                break;
            case CardInfo.TYPE_LINK:
            case 9:
            case 10:
            default:
                html.append(" <div  class=\"msp-card link-card\" ");
                break;
        }
        html.append("src=\"");
        html.append(escapeHtml(urlCard.url));
        html.append("\"");
        html.append(">");
        html.append("<div class=\"card-main\"><div class=\"card-title\">");
        html.append(escapeHtml(urlCard.title));
        html.append("</div>");
        html.append("<div class=\"card-intro\">");
        html.append(escapeHtml(urlCard.short_desc));
        html.append("</div>");
        html.append("<div class=\"card-extra-info\">");
        // The icon image is written only when CardInfo returns a non-empty icon for typeI.
        if (!StringUtils.INSTANCE.isEmpty(CardInfo.getIconByCode(urlCard.typeI))) {
            html.append("<img src=\"");
            html.append(CardInfo.getIconByCode(urlCard.typeI));
            html.append("\"/>");
        }
        html.append("<span >");
        html.append(escapeHtml(urlCard.sitename));
        html.append("</span>");
        html.append("</div></div>");
        html.append("<div class=\"card-thumbnail\"><img src=\"");
        // Cards without a thumbnail fall back to the default icon so the thumbnail img always has
        // a src.
        if (!StringUtils.INSTANCE.isEmpty(urlCard.thumbnail)) {
            html.append(escapeHtml(urlCard.thumbnail));
        } else {
            html.append(escapeHtml(CardInfo.getIconByCode("default")));
        }
        html.append("\"></div>");
        html.append("</div>");
        html.append("</a>");
        return html;
    }

    /**
     * Escapes the five HTML-special characters for use in text and in quoted attributes. For
     * example, a<b "c" becomes a&lt;b &quot;c&quot;. A null input returns null.
     */
    private static String escapeHtml(String s) {
        if (s == null)
            return null;
        // Sized to the input length; the builder grows when characters expand into entities.
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Collects only local image paths, the ones that are not yet remote, in editor order; these
     * are the same paths buildHtml later maps to upload URLs.
     */
    public List<String> getImages() {
        List<String> pics = new ArrayList<>();
        for (int i = 0; i < editor.getItemCount(); i++) {
            KoalaBaseCellView v = editor.getItem(i);
            if (v.getType() == 2) {
                String url = v.getUrl();
                if (!url.startsWith("http"))
                    pics.add(url);
            }
        }
        return pics;
    }

    /**
     * Returns the first image cell, remote or local, prefixed with "image:", or null when the
     * editor holds no image.
     */
    public String findFirstAttachment() {
        for (int i = 0; i < editor.getItemCount(); i++) {
            KoalaBaseCellView v = editor.getItem(i);
            if (v.getType() == 2) {
                return "image:" + v.getUrl();
            }
        }
        return null;
    }

    /**
     * Posted to the main looper; collapsing the app bar with animation brings the editor into view
     * before the image cell is added.
     */
    public void addImage(final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                appBarLayout.setExpanded(false, true);
                editor.addImage(path);
            }
        });
    }

    /**
     * Builds the card view inside the posted runnable, on the main thread, then collapses the app
     * bar and appends it.
     */
    public void addCard(final UrlCard card) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                appBarLayout.setExpanded(false, true);
                KoalaCardView c = new KoalaCardView(getContext(), card);
                editor.addCard(c);
            }
        });
    }

    /**
     * getContent(null) keeps local image paths so the draft can be reopened from the device, while
     * mentions are still converted to markup.
     */
    public TopicDraft saveDraftContent() {
        TopicDraft draft = new TopicDraft();
        draft.title = title.getText().toString();
        draft.body = getContent(null);
        draft.desc = editor.getDesc();
        return draft;
    }

    /**
     * Inverse of buildHtml: clears the editor and rebuilds one cell per top-level body element, or
     * one per li inside lists. Elements with any other tag are dropped.
     */
    private void initEditTopic(String str) {
        editor.resetEditor();
        Document doc = Jsoup.parseBodyFragment(str);
        Element body = doc.body();
        Elements allElements = body.children();
        for (int i = 0; i < allElements.size(); i++) {
            Element e = allElements.get(i);
            if (e.tagName().equals("p")) {
                // html() keeps the inner markup, so inline formatting inside the paragraph
                // survives the round trip.
                editor.addCellText(e.html());
            } else if (e.tagName().equals("figure")) {
                Elements imageE = e.select("img");
                String imgUrl = imageE.attr("src");
                // Figures missing width or height add no cell; a non-numeric value makes parseInt
                // throw NumberFormatException.
                if (!StringUtils.INSTANCE.isEmpty(imageE.attr("width")) && !StringUtils.INSTANCE.isEmpty(imageE.attr("height"))) {
                    int width = Integer.parseInt(imageE.attr("width"));
                    int height = Integer.parseInt(imageE.attr("height"));
                    editor.addCellImage(imgUrl, width, height);
                }
            } else if (e.tagName().equals("a")) {
                Elements cardE = e.select("div.msp-card");
                if (cardE != null) {
                    UrlCard card = new UrlCard();
                    System.out.println(cardE.hasClass("link-card"));
                    // Card type is read back from the CSS class written by buildCard, with an
                    // unknown class falling back to link.
                    if (cardE.hasClass("link-card")) {
                        card.type = "link";
                    } else if (cardE.hasClass("music-card")) {
                        card.type = "music";
                    } else if (cardE.hasClass("video-card")) {
                        card.type = "video";
                    } else {
                        card.type = "link";
                    }
                    if (!StringUtils.INSTANCE.isEmpty(cardE.attr("src"))) {
                        // The URL comes from the div's src attribute rather than the anchor href.
                        card.url = cardE.attr("src");
                    }
                    if (cardE.select("div.card-title") != null) {
                        // text() returns decoded text, undoing the entities escapeHtml wrote.
                        card.title = cardE.select("div.card-title").text();
                    }
                    if (cardE.select("div.card-intro") != null) {
                        card.short_desc = cardE.select("div.card-intro").text();
                    }
                    if (cardE.select("div.card-extra-info") != null) {
                        card.sitename = cardE.select("div.card-extra-info > span").text();
                        // typeI receives the icon img's src value, which is what buildCard wrote
                        // from getIconByCode.
                        Elements imgE = cardE.select("div.card-extra-info > img");
                        if (imgE != null) {
                            card.typeI = imgE.attr("src");
                        }
                    }
                    if (cardE.select("div.card-thumbnail") != null) {
                        Elements imgE = cardE.select("div.card-thumbnail").select("img");
                        if (imgE != null) {
                            card.thumbnail = imgE.attr("src");
                        }
                    }
                    editor.addCellCard(card);
                }

            } else if (e.tagName().equals("blockquote")) {
                editor.addCellQuote(e.html());
            } else if (e.tagName().equals("h1")) {
                editor.addCellH1(e.html());
            } else if (e.tagName().equals("h2")) {
                editor.addCellH2(e.html());
            } else if (e.tagName().equals("ol")) {
                // Each li becomes its own list cell and non-li children are dropped; consecutive
                // list cells are regrouped into one list the next time buildHtml runs.
                Elements items = e.children();
                for (Element item : items) {
                    if (item.tagName().equals("li")) {
                        editor.addCellList1(item.html());
                    }
                }
            } else if (e.tagName().equals("ul")) {
                Elements items = e.children();
                for (Element item : items) {
                    if (item.tagName().equals("li")) {
                        editor.addCellList2(item.html());
                    }
                }
            }

        }
    }


}
