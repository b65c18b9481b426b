/*
 * Builds Android card views from string-array resources looked up by name at run time. Each card
 * is an array of lines; contentStringToView reads each line's three-letter prefix and turns the
 * rest into a header, definition, symbol, data row, image, formula or caption view.
 * getCardRowViews wraps those views in a CardView and adds three things: an optional expandable
 * section filled on first click, a favourite toggle stored through PreferenceHandler, and a
 * removal-with-undo mode when the handler was built for the favourites layout. Theme, fonts and
 * icon rotations are set once in the constructor and shared by every card this handler builds.
 */
package com.oblafen.alevelphysics.handlers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.oblafen.alevelphysics.R;
import com.oblafen.alevelphysics.fragments.HomepageFavouritesFragment;
import com.oblafen.alevelphysics.interpolators.LinearOutSlowInInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("DefaultLocale")
public class CardHandler {

    private int WHITE_TEXT_COLOR = 0xffcbcbcc;
    private int WHITE_FORMULA_COLOR = 0xffe9e9e9;

    /**
     * Android 4x5 colour matrix: each RGB channel becomes 255 minus itself and alpha is kept.
     * Images on dark-theme cards are shown inverted with it.
     */
    private static final float NEGATIVE[] = {
            -1.0f, 0, 0, 0, 255,
            0, -1.0f, 0, 0, 255,
            0, 0, -1.0f, 0, 255,
            0, 0, 0, 1.0f, 0
    };

    /**
     * Kept as an Activity because the favourite toast and the switcher animations are given this
     * object.
     */
    private Activity context;
    /**
     * Read once in the constructor, so cards built by this handler keep the theme that was active
     * when it was created.
     */
    private boolean isDarkTheme;
    private PreferenceHandler preferenceHandler;
    private Resources resources;
    private String packageName;
    private TrackerHandler trackerHandler;
    private LayoutInflater layoutInflater;
    private String subjectTitleFirst;
    private DisplayMetrics displayMetrics;
    private Typeface minionPro;
    private Typeface minionProMed;
    /**
     * These two rotations are shared by every expand icon this handler creates. fillAfter keeps
     * the icon at 180 degrees after expanding, and at 360 (which looks like 0) after closing.
     */
    private RotateAnimation expandIconAnimationExpand;
    private RotateAnimation expandIconAnimationClose;
    /**
     * Set only by the favourites constructor; the get-started button uses it to reload the
     * homepage.
     */
    HomepageFavouritesFragment homepageFavouritesFragment;
    /**
     * Non-null only in favourites mode. That switches getCardRowViews to non-expandable cards,
     * filled favourite icons and remove-with-undo clicks.
     */
    private LinearLayout favouriteCardLayout;

    /**
     * Constructor with subject name as param
     */

    public CardHandler(Activity context, String subject) {
        this.context = context;
        this.trackerHandler = new TrackerHandler(context, subject);
        this.preferenceHandler = new PreferenceHandler(context);
        this.isDarkTheme = preferenceHandler.get().getBoolean("is_dark_theme", false);
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A subject such as "Wave Motion" gives "wave", which getContent() later uses as the name
        // of the array listing the subject's cards.
        this.subjectTitleFirst = getFirstLowerCaseWord(subject);
        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.minionPro = Typeface.createFromAsset(context.getAssets(), "minionpro.otf");
        this.minionProMed = Typeface.createFromAsset(context.getAssets(), "minionpro-med.otf");

        expandIconAnimationExpand = new RotateAnimation(0, 180,  Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        expandIconAnimationExpand.setInterpolator(new LinearOutSlowInInterpolator());
        expandIconAnimationExpand.setDuration(150);
        expandIconAnimationExpand.setFillAfter(true);
        expandIconAnimationExpand.setFillEnabled(true);

        expandIconAnimationClose = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        expandIconAnimationClose.setInterpolator(new LinearOutSlowInInterpolator());
        expandIconAnimationClose.setDuration(150);
        expandIconAnimationClose.setFillAfter(true);
        expandIconAnimationClose.setFillEnabled(true);
    }

    /**
     * Constructor for favourite cards
     */
    public CardHandler(HomepageFavouritesFragment homepageFavouritesFragment, String subject, LinearLayout favouriteCardLayout) {
        // Delegates to the main constructor with the fragment's activity, so the fragment must
        // already be attached.
        this(homepageFavouritesFragment.getActivity(), subject);
        this.homepageFavouritesFragment = homepageFavouritesFragment;
        this.favouriteCardLayout = favouriteCardLayout;
    }

    /**
     * Get the text headers of these cards.
     * @param cardStringList: Card names
     * @return The first line of every card
     */
    public ArrayList<String> getCardHeaderList(ArrayList<String> cardStringList) {
        // Only the first line of each card is read. substring(4) drops the three-letter prefix and
        // its separator character, so that line must be at least four characters long.
        ArrayList<String> cardHeaderList = new ArrayList<>();
        for (String cardStringName : cardStringList) {
            // Names with no matching array give an empty array and are skipped, so the result can
            // be shorter than the input.
            String[] content = getContent(cardStringName);
            if (content.length > 0)
                cardHeaderList.add(content[0].substring(4).replace("[amp]", "&"));
        }

        return cardHeaderList;
    }

    public List<View> getCardRowViews() {
        // Uses the card-name array of the subject given to the constructor.
        return getCardRowViews(getContent());
    }

    public List<View> getCardRowViews(String[] cardNameArray) {
        List<View> cardViewList = new ArrayList<>();

        for (final String cardName : cardNameArray) {
            final CardView cardRowView;
            // An array named "<card>Expanded" marks the card as expandable; if it does not exist
            // the array is empty.
            final String[] cardExpandContentArray = getContent(cardName + "Expanded");

            // Favourite cards never get the expand layout, even when an expanded array exists.
            if (cardExpandContentArray.length > 0 && favouriteCardLayout == null) {
                // The card has an expand layout and it is not in the favourite card list,
                // inflate with expand icon
                cardRowView = (CardView) layoutInflater.inflate(R.layout.card_outerlayout_withexpand, new LinearLayout(context), false);
                final LinearLayout cardLayout = cardRowView.findViewById(R.id.card_innerlayout);

                // Lines beginning with "key" are left out of the visible card.
                for (String contentString : getContent(cardName))
                    if (!contentString.startsWith("key"))
                        cardLayout.addView(this.contentStringToView(contentString));

                final View expandIcon = cardRowView.findViewById(R.id.expand_icon);

                cardRowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The expanded content is built lazily, on the first click. After that the
                        // child count check stops it from being added again.
                        LinearLayout cardExpandLayout = cardRowView.findViewById(R.id.card_expandlayout);
                        // Populate card with expanded data if it has not been populated yet
                        if (cardExpandLayout.getChildCount() < 2) {
                            for (String expandContentString : cardExpandContentArray)
                                if (!expandContentString.startsWith("key"))
                                    cardExpandLayout.addView(contentStringToView(expandContentString, true));
                        }

                        // If card already expanded, then contract, and vice versa
                        if (cardExpandLayout.getVisibility() != View.VISIBLE) {
                            expandIcon.startAnimation(expandIconAnimationExpand);
                            // The collapsed layout's width is passed so the hidden section can be
                            // measured at the width it will take on screen.
                            cardExpand(cardExpandLayout, cardLayout.getWidth());
                            trackerHandler.send("Cards", "Card Expand", cardName);

                        }
                        else {
                            expandIcon.startAnimation(expandIconAnimationClose);
                            cardCollapse(cardExpandLayout);
                        }
                    }
                });

            }
            else {
                // The card has no expand layout or it is in the favourite card list, inflate without expand icon
                cardRowView = (CardView) layoutInflater.inflate(R.layout.card_outerlayout, new LinearLayout(context), false);
                LinearLayout cardLayout = cardRowView.findViewById(R.id.card_innerlayout);

                for (String contentString : getContent(cardName))
                    if (!contentString.startsWith("key"))
                        cardLayout.addView(this.contentStringToView(contentString));
            }

            // Set up favourite icon switcher
            final ImageSwitcher favouriteIconSwitcher = cardRowView.findViewById(R.id.favoriteicon_switcher);

            // ImageSwitcher needs a view factory before setImageResource can be used; each of its
            // two image slots is inflated from this layout.
            favouriteIconSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    // Inflate new view from outerlayout
                    return layoutInflater.inflate(R.layout.card_outerlayout_favoriteicon, null);
                }
            });

            // The in and out animations are set to match the current state, so the next toggle
            // rotates the icon in the right direction: counter-clockwise when favouriting,
            // clockwise when unfavouriting.
            if (preferenceHandler.isFavouriteCard(cardName) || favouriteCardLayout != null) {
                favouriteIconSwitcher.setImageResource(R.drawable.icon_card_favourited);
                favouriteIconSwitcher.setInAnimation(context, R.anim.rotate_ccw_fade_in);
                favouriteIconSwitcher.setOutAnimation(context, R.anim.rotate_ccw_fade_out);
            }
            else {
                favouriteIconSwitcher.setImageResource(R.drawable.icon_card_unfavourited);
                favouriteIconSwitcher.setInAnimation(context, R.anim.rotate_cw_fade_in);
                favouriteIconSwitcher.setOutAnimation(context, R.anim.rotate_cw_fade_out);
            }

            // Set favourite icon toggle onclick listener
            if (favouriteCardLayout == null) {
                // The stored preference, not the icon, decides the direction of each click, so
                // favourites changed elsewhere are still toggled correctly.
                favouriteIconSwitcher.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If this is not in the favourite list, add to list, and vice versa
                        if (!preferenceHandler.isFavouriteCard(cardName)) {
                            favouriteIconSwitcher.setImageResource(R.drawable.icon_card_favourited);
                            favouriteIconSwitcher.setInAnimation(context, R.anim.rotate_ccw_fade_in);
                            favouriteIconSwitcher.setOutAnimation(context, R.anim.rotate_ccw_fade_out);

                            preferenceHandler.addFavouriteCardSuccess(cardName);
                            trackerHandler.send("Cards", "Favourite", cardName);
                            UserFeedbackHandler.showToast(context, "Favourited");

                        }
                        else {
                            favouriteIconSwitcher.setImageResource(R.drawable.icon_card_unfavourited);
                            favouriteIconSwitcher.setInAnimation(context, R.anim.rotate_cw_fade_in);
                            favouriteIconSwitcher.setOutAnimation(context, R.anim.rotate_cw_fade_out);

                            preferenceHandler.removeFavouriteCardSuccess(cardName);
                            trackerHandler.send("Cards", "Unfavourite from subject page", cardName);
                            UserFeedbackHandler.showToast(context, "Unfavourited");
                        }
                    }
                });

            }
            else {
                // This card is in the favourite cards layout, remove from preference
                favouriteIconSwitcher.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remove from layout, update in arraylist
                        favouriteCardLayout.removeView(cardRowView);
                        // Update cached favourite card list, store removed card index
                        int removedIndex = preferenceHandler.updateFavouriteCards().getFavouriteCardNameList().indexOf(cardName);
                        UserFeedbackHandler.showToastWithUndo(context, "Unfavourited", favouriteCardLayout, cardRowView, cardName, removedIndex, favouriteCardLayout.getChildCount() == 0);
                        preferenceHandler.removeFavouriteCardSuccess(cardName);

                        // If no more cards are in the layout, inflate nocards layout
                        if (favouriteCardLayout.getChildCount() == 0) {
                            // Once the last card is gone, a placeholder layout is added whose
                            // button stores three example card names and then reloads the homepage
                            // fragment.
                            favouriteCardLayout.addView(layoutInflater.inflate(R.layout.fragment_favouritecards_nocards, new LinearLayout(context), false));
                            favouriteCardLayout.findViewById(R.id.favouritecards_getstartedbutton).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Add example cards to favourites
                                    PreferenceHandler preferenceHandler = new PreferenceHandler(context);
                                    preferenceHandler.addFavouriteCardSuccess("kinematicsEqns");
                                    preferenceHandler.addFavouriteCardSuccess("errorEqns");
                                    preferenceHandler.addFavouriteCardSuccess("newtonLaws");
                                    // Reload homepage
                                    homepageFavouritesFragment.refreshCards();
                                }
                            });
                        }

                        trackerHandler.send("Cards", "Unfavourite from homepage", cardName);
                    }
                });
            }

            cardViewList.add(cardRowView);
        }
        return cardViewList;
    }

    public List<View> getFavouriteCardsRowViews() {
        ArrayList<String> cardNameArrayList = preferenceHandler.getFavouriteCardNameList();
        // Favourite names are rendered through the same path as subject cards. Because
        // favouriteCardLayout is only set in favourites mode, the same names give different card
        // behaviour depending on which constructor was used.
        return getCardRowViews(cardNameArrayList.toArray(new String[cardNameArrayList.size()]));
    }

    public List<View> getDatapageList(String subjectName) {
        List<View> datapageRowViewList = new ArrayList<>();
        // Every line becomes a view, with no "key" filtering, read from the array "datapage"
        // followed by the subject name.
        for (String contentString : getContent("datapage" + subjectName))
            datapageRowViewList.add(contentStringToView(contentString));

        return datapageRowViewList;
    }

    // Get all cards in all subjects as a big array of card names
    public String[] getAllCardNamesInAllSubjects() {
        List<String> allCardNames = new ArrayList<>();
        // Each subject title is reduced to its first lower-case word, the name of that subject's
        // card array. The result is every subject's card names joined in title order.
        for (String subject : getAllSubjects())
            allCardNames.addAll(Arrays.asList(getContent(getFirstLowerCaseWord(subject))));
        return allCardNames.toArray(new String[allCardNames.size()]);
    }

    // Get all the card contents in all subjects as a big list of strings
    public List<String> getAllContent() {
        List<String> allContentList = new ArrayList<>();

        for (String cardName : getAllCardNamesInAllSubjects()) {
            // For each card, the base lines are followed by its expanded lines. A card with no
            // expanded array adds nothing, because getContent returns an empty array rather than
            // failing.
            allContentList.addAll(Arrays.asList(getContent(cardName)));

            try {
                allContentList.addAll(Arrays.asList(getContent(cardName + "Expanded")));
            }
            catch (Exception e) {
                // No such resource! do nothing
            }

        }
        return allContentList;
    }

    public String[] getContent(String contentName) {
        // getIdentifier returns 0 for an unknown name. Mapping that to an empty array lets callers
        // probe for optional arrays such as "<card>Expanded".
        int resourceId = resources.getIdentifier(contentName, "array", packageName);
        return resourceId != 0 ? resources.getStringArray(resourceId) : new String[0];
    }

    public String[] getContent() {
        return getContent(subjectTitleFirst);
    }

    public String[] getAllSubjects() { return resources.getStringArray(R.array.subject_titles); }

    // Gets first word, makes it lower case
    private String getFirstLowerCaseWord(String str) {
        // Only the text before the first space is kept: "Wave Motion" gives "wave", and "Optics"
        // gives "optics".
        return str.indexOf(' ') > -1
                ? str.substring(0, str.indexOf(' ')).toLowerCase()
                : str.toLowerCase();
    }

    // For custom taggers
    public static String formatStringTags(String html) {

        // Convert [entity] tags into html entities
        if (html.contains("["))
            html = html.replace("[", "&").replace("]", ";");

        if (html.contains("{")) {
            // {s} gives doubly reduced text and {S} gives doubly reduced superscript. Other brace
            // tags such as frac{ and {hdr} are left for contentStringToView.
            html = html.replace("{s}", "<small><small>").replace("{/s}", "</small></small>").replace("{S}", "<sup><small><small>").replace("{/S}", "</small></small></sup>")
                    .replace("{b}", "<b>").replace("{/b}", "</b>").replace("{i}", "<i>").replace("{/i}", "</i>");

        }

        return html;
    }

    // Used for content on a non-expanded card
    public View contentStringToView(String contentString) {
        return contentStringToView(contentString, false);
    }

    // Translate the string on every line of the card to a proper view item, with proper layout and styles
    public View contentStringToView(String contentString, boolean isOnExpandedCard) {
        View view = null;
        // "break" and any line shorter than four characters produce a separator view. The shortest
        // line that gets a prefix is prefix, separator and one character.
        if (contentString.equals("break") || contentString.length() < 4)
            return layoutInflater.inflate(R.layout.card_innerlayout_break, null);

        // Tags are formatted before the prefix is split off, so the prefix must not contain
        // brackets or braces. Character 3, the separator, is then skipped.
        contentString = formatStringTags(contentString);
        String contentPrefix = contentString.substring(0, 3);
        String content = contentString.substring(4);

        switch (contentPrefix) {
            case "hdr":
                view = layoutInflater.inflate(R.layout.card_innerlayout_header, new LinearLayout(context), false);
                ((TextView) view).setText(Html.fromHtml(content));
                break;
            case "sub":
                view = layoutInflater.inflate(R.layout.card_innerlayout_subheader, new LinearLayout(context), false);
                ((TextView) view).setText(Html.fromHtml(content));
                break;
            case "def":
                // Check if {hdr} tag exist
                if (content.contains("{hdr}")) {
                    // The offsets 5 and 6 are the lengths of "{hdr}" and "{/hdr}". For "Unit
                    // {hdr}newton{/hdr} here", "NEWTON" is wrapped in bold small font and the
                    // surrounding text is kept. Only the first pair is handled.
                    int startIndex = content.indexOf("{hdr}");
                    int endIndex = content.indexOf("{/hdr}");
                    content = content.substring(0, startIndex)
                            + "<font color=\"" + (isDarkTheme ? WHITE_FORMULA_COLOR : "#6e6e6e") + "\"><b><small>"
                            + content.substring(startIndex + 5, endIndex).toUpperCase()
                            + "</small></b></font>"
                            + content.substring(endIndex + 6);
                }

                view = layoutInflater.inflate(R.layout.card_innerlayout_definition, new LinearLayout(context), false);
                ((TextView) view).setText(Html.fromHtml(content));
                break;
            case "sym":
                // Inflate the symbol layout: symbol inside {} and description after it
                view = layoutInflater.inflate(R.layout.card_innerlayout_symbol, new LinearLayout(context), false);

                // Check if the content string contains {} symbol tag, set the symbol text
                if (content.contains("{"))
                    ((TextView) view.findViewById(R.id.card_sym)).setText(Html.fromHtml(content.substring(content.indexOf("{") + 1, content.indexOf("} "))));

                // Check if content string contains }, get text and add to second field
                if (content.contains("}"))
                    ((TextView) view.findViewById(R.id.card_tv)).setText(Html.fromHtml(content.substring(content.indexOf("} ") + 2)));
                break;

            case "dat":
                view = layoutInflater.inflate(R.layout.card_innerlayout_data, null);

                // Split the data line at its equals signs
                String[] dataContent = content.split("=");
                ((TextView) view.findViewById(R.id.card_sym)).setText(Html.fromHtml(dataContent[0]));

                // Check for second equals
                if (dataContent.length < 3)
                    ((TextView) view.findViewById(R.id.card_tv)).setText(Html.fromHtml(dataContent[1]));

                else {
                    // There are two equals
                    ((TextView) view.findViewById(R.id.card_equals)).setText(Html.fromHtml(dataContent[1]));
                    ((TextView) view.findViewById(R.id.card_tv)).setText(Html.fromHtml(dataContent[2]));
                }
                break;
            case "img":
                int layout = R.layout.card_innerlayout_image;

                // "name small" picks the small image layout and keeps the text before the first
                // space. The drawable is looked up as "subject_" followed by that name.
                if (content.endsWith(" small")) {
                    layout = R.layout.card_innerlayout_image_small;
                    content = content.split(" ")[0];
                }

                view = layoutInflater.inflate(layout, new LinearLayout(context), false);

                ImageView imageView = (ImageView) view;
                imageView.setImageResource(context.getResources().getIdentifier("subject_" + content, "drawable", context.getPackageName()));

                // Inversion applies only to images on the collapsed card in dark theme;
                // expanded-card images keep their own colours.
                if (isDarkTheme && !isOnExpandedCard)
                    imageView.setColorFilter(new ColorMatrixColorFilter(NEGATIVE));
                break;
            case "for":
                LinearLayout linearLayout = new LinearLayout(context);
                // Formulas are laid out as a horizontal row of plain-text and fraction views,
                // indented 32dp, with the equals sign inserted between the two sides.
                linearLayout.setPadding(dpToPx(32), dpToPx(8), 0, dpToPx(8));
                linearLayout.setVerticalGravity(Gravity.CENTER);
                view = linearLayout;

                // If the string starts with an equal, add an nbsp to the beginning of the formula section for alignment
                if (content.startsWith("="))
                    content = "&nbsp;" + content;

                // Splitting at most once gives the left side and everything after the first "=".
                // Content needs at least one "=", because contentArray[1] is read.
                String contentArray[] = content.split("=", 2);

                // For each of the two (before and after equals sign) sections of the formula, add plain text and fractions to the view
                for (int i = 0; i < 2; i++) {
                    String section = contentArray[i];

                    // Only the right side can still hold "=". Its text up to that point is shown
                    // as the equals sign below, and the part after it becomes the drawn side. For
                    // "s=ut=x", the left is "s", the sign shows "ut", and the right is "x".
                    if (section.contains("="))
                        section = section.substring(section.indexOf("=") + 1);

                    // While there are still characters to be processed for this section
                    while(section.length() > 0) {
                        // If the section doesn't have a frac tag, or the string length is too short to have any formatting
                        if (section.length() < 8 || !section.contains("frac{")) {
                            linearLayout.addView(contentStringToFormulaText(section, linearLayout, isOnExpandedCard));
                            section = "";
                        }
                        // Else if the section does contain a frac tag, but it isn't at the start
                        else if (!section.startsWith("frac{")) {
                            linearLayout.addView(contentStringToFormulaText(section.substring(0, section.indexOf("frac{")), linearLayout, isOnExpandedCard));
                            section = section.substring(section.indexOf("frac{"));
                        }
                        // Else it starts with a frac tag
                        else {
                            // The fraction ends at the first "}", so a numerator or denominator
                            // containing a brace would be cut there. Left-side fractions use the
                            // layout without margin.
                            linearLayout.addView(contentStringToFraction(section.substring(0, section.indexOf("}") + 1),  linearLayout, i==0, isOnExpandedCard));
                            section = section.substring(section.indexOf("}") + 1);
                        }
                    }

                    // After parsing the first section of the formula, add a equals sign line
                    if (i == 0) {
                        // The first child of the row is measured unconstrained to get its natural
                        // width, which sets the equals sign's position.
                        View textView = linearLayout.getChildAt(0);
                        textView.measure(0, 0);

                        View equalsSign = layoutInflater.inflate(R.layout.card_innerlayout_formula_equalsign, linearLayout, false);
                        if (isOnExpandedCard)
                            ((TextView) equalsSign).setTextColor(WHITE_TEXT_COLOR);
                        // Try to line the equals sign up at 52dp
                        int spaceNeeded = dpToPx(52) - textView.getMeasuredWidth();
                        if (spaceNeeded > dpToPx(4))
                            equalsSign.setPadding(spaceNeeded, 0, dpToPx(32), 0);
                        else
                            equalsSign.setPadding(dpToPx(24), 0, dpToPx(24), 0);

                        // If the second section has another equals sign, show the text before it in place of the equals sign
                        if (contentArray[1].contains("="))
                            ((TextView) equalsSign).setText(Html.fromHtml(contentArray[1].substring(0, contentArray[1].indexOf("="))));

                        linearLayout.addView(equalsSign);
                    }
                }

                break;
            case "cap":
            default:
                // Captions show {hdr} as plain bold, unlike definitions, which also upper-case it
                // and colour it.
                if (content.contains("{hdr}"))
                    content = content.replace("{hdr}", "<b>").replace("{/hdr}", "</b>");

                view = layoutInflater.inflate(R.layout.card_innerlayout_caption, new LinearLayout(context), false);
                ((TextView) view).setText(Html.fromHtml(content));
                break;
        }

        // For the expanded card, change the text colour
        if (isOnExpandedCard) {
            // Only views that are themselves TextViews are recoloured here. Symbol, data and image
            // views are not, while formula parts are coloured by their own helpers.
            if (view instanceof TextView)
                ((TextView) view).setTextColor(WHITE_TEXT_COLOR);
        }

        return view;
    }

    private TextView contentStringToFormulaText(String text, LinearLayout linearLayout, boolean isOnExpandedCard) {
        // Inflating with the row as parent, but not attaching, gives the view the row's layout
        // params; the caller adds it.
        TextView formulaText = (TextView) layoutInflater.inflate(R.layout.card_innerlayout_formula_text, linearLayout, false);
        formulaText.setTypeface(minionPro);
        formulaText.setText(Html.fromHtml(text));

        if (isOnExpandedCard)
            formulaText.setTextColor(WHITE_FORMULA_COLOR);

        return formulaText;
    }

    private View contentStringToFraction(String text, LinearLayout linearLayout, boolean isFirstChild, boolean isOnExpandedCard) {
        View fractionLayout;

        if (isFirstChild)
            fractionLayout = layoutInflater.inflate(R.layout.card_innerlayout_formula_fraction_nomargin, linearLayout, false);
        else
            fractionLayout = layoutInflater.inflate(R.layout.card_innerlayout_formula_fraction, linearLayout, false);

        TextView fractionTop = fractionLayout.findViewById(R.id.card_fraction_top);
        TextView fractionBottom = fractionLayout.findViewById(R.id.card_fraction_bottom);
        // The offsets 5 and 2 are the lengths of "frac{" and "//". "frac{a//b}" gives a top of " a
        // " and a bottom of " b ", padded with non-breaking spaces so the divider is wider than
        // the text. The text needs "//" before its "}".
        fractionTop.setText(Html.fromHtml("&nbsp;" + text.substring(text.indexOf("frac{") + 5, text.indexOf("//")) + "&nbsp;"));
        fractionBottom.setText(Html.fromHtml("&nbsp;"  + text.substring(text.indexOf("//") + 2, text.indexOf("}")) + "&nbsp;"));
        fractionTop.setTypeface(minionProMed);
        fractionBottom.setTypeface(minionProMed);

        // On the expanded card, set the fraction line and texts to white
        if (isOnExpandedCard) {
            fractionTop.setTextColor(WHITE_FORMULA_COLOR);
            fractionBottom.setTextColor(WHITE_FORMULA_COLOR);
            fractionLayout.findViewById(R.id.card_fraction_divider).setBackgroundColor(WHITE_TEXT_COLOR);
        }

        return fractionLayout;
    }

    // Convert from dp unit to physical pixels
    private int dpToPx(int dp) {
        // Uses horizontal physical dpi over the 160 baseline, not the logical density. At 320
        // xdpi, 32dp gives 64px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private static void cardExpand(final View cardExpandView, int viewWidth) {
        // The section is measured at the card's exact width with unbounded height, which gives the
        // full height it will grow to while it is still hidden.
        cardExpandView.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = cardExpandView.getMeasuredHeight();

        // The height is set to 1 before the view is made visible, so it does not flash at full
        // size before the first animation frame.
        cardExpandView.getLayoutParams().height = 1;
        cardExpandView.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT instead of the fixed measured height, so
                // later content or size changes can resize the section.
                cardExpandView.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                cardExpandView.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 2dp/ms, at least 150ms
        int animationDuration = (int) (targetHeight / cardExpandView.getContext().getResources().getDisplayMetrics().density / 2.0f);
        if (animationDuration < 150) {
            a.setInterpolator(new DecelerateInterpolator());
            animationDuration = 150;
        }

        a.setDuration(animationDuration);
        cardExpandView.startAnimation(a);
    }

    private void cardCollapse(final View cardExpandView) {

        // Starts from the height of the last layout pass, so the section should already be laid
        // out before collapsing.
        final int initialHeight = cardExpandView.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // The last frame hides the section instead of setting a zero height. The click
                    // handler tests this GONE state, and the next cardExpand resets the height
                    // itself.
                    cardExpandView.setVisibility(View.GONE);
                } else {
                    cardExpandView.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    cardExpandView.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 2dp/ms, at least 150ms
        int animationDuration = (int) (initialHeight / cardExpandView.getContext().getResources().getDisplayMetrics().density / 2.0f);
        if (animationDuration < 150) {
            a.setInterpolator(new DecelerateInterpolator());
            animationDuration = 150;
        }

        a.setDuration(animationDuration);
        cardExpandView.startAnimation(a);
    }

}
