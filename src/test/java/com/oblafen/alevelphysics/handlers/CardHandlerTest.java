/*
 * Checks how CardHandler turns one line of card content into a view, and how it builds card rows
 * and header lists. Each content line starts with a short type word, such as hdr, def, dat, img or
 * for, and the tests assert on the resulting views' classes, child counts and text. Inline tags in
 * braces and named symbols in square brackets are converted before display. One test measures
 * every formula line in the notes at a phone width, so adding a long formula can make it fail.
 */
package com.oblafen.alevelphysics.handlers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblafen.alevelphysics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CardHandlerTest {

    /**
     * JUnit makes a new test instance for each test, so every test gets a freshly set-up activity
     * and handler.
     */
    private final CardHandler cards = new CardHandler(Robolectric.buildActivity(Activity.class).setup().get(), "Mechanics");

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String text(View view, int id) {
        return text(view.findViewById(id));
    }

    @Test
    public void textLinesAndTags() {
        assertEquals("Title", text(cards.contentStringToView("hdr Title")));
        assertEquals("Part", text(cards.contentStringToView("sub Part")));
        // The {hdr} span is shown in upper case and joined to the rest of the line with a single
        // space.
        assertEquals("FIRST LAW An object at rest", text(cards.contentStringToView("def {hdr}First law{/hdr} An object at rest")));
        // {b} tags do not appear in the text, and [times] becomes the multiplication sign U+00D7.
        assertEquals("A plain caption \u00d7 2", text(cards.contentStringToView("cap A plain {b}caption{/b} [times] 2")));
        // formatStringTags returns HTML: {S} becomes a superscript in doubly small text, and
        // [Delta] becomes the HTML entity.
        assertEquals("<sup><small><small>2</small></small></sup> &Delta;", CardHandler.formatStringTags("{S}2{/S} [Delta]"));
        // The outer braces mark the symbol, which goes to card_sym; the text after it goes to
        // card_tv.
        View symbol = cards.contentStringToView("sym {{i}v{/i}} final velocity");
        assertEquals("v", text(symbol, R.id.card_sym));
        assertEquals("final velocity", text(symbol, R.id.card_tv));
    }

    @Test
    public void dataLinesWithOneOrTwoEquals() {
        View one = cards.contentStringToView("dat g=9.81");
        assertEquals("g", text(one, R.id.card_sym));
        assertEquals("9.81", text(one, R.id.card_tv));
        // With two equals signs, the middle part "~" replaces the equals sign and the last part is
        // the value.
        View two = cards.contentStringToView("dat 1 eV=~=1.6 J");
        assertEquals("~", text(two, R.id.card_equals));
        assertEquals("1.6 J", text(two, R.id.card_tv));
    }

    @Test
    public void imagesLargeAndSmall() {
        assertNotNull(((ImageView) cards.contentStringToView("img vtgraph")).getDrawable());
        // The trailing word "small" selects the small form of the same image line.
        assertNotNull(((ImageView) cards.contentStringToView("img resistor small")).getDrawable());
    }

    @Test
    public void formulaWithFractionsOnEitherSide() {
        // frac{top//bottom} becomes a fraction view; the numerator and denominator are padded with
        // no-break spaces.
        LinearLayout formula = (LinearLayout) cards.contentStringToView("for frac{1//R}=a+frac{b//c}");
        // left fraction, "=", "a+", right fraction
        assertEquals(4, formula.getChildCount());
        assertEquals("\u00a01\u00a0", text(formula.getChildAt(0), R.id.card_fraction_top));
        assertEquals("=", text(formula.getChildAt(1)));
        assertEquals("a+", text(formula.getChildAt(2)));
        assertEquals("\u00a0c\u00a0", text(formula.getChildAt(3), R.id.card_fraction_bottom));
        // a second "=" shows its left part in place of the equals sign
        LinearLayout chain = (LinearLayout) cards.contentStringToView("for P=IV=W");
        assertEquals("IV", text(chain.getChildAt(1)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void everyFormulaOfTheNotesFitsACardAt360dp() {
        // getAllContent must return a modifiable list, because the data page formulae are appended
        // to it.
        List<String> lines = cards.getAllContent();
        lines.addAll(Arrays.asList(cards.getContent("datapageFormulae")));
        for (String line : lines) {
            if (!line.startsWith("for "))
                continue;
            ViewGroup formula = (ViewGroup) cards.contentStringToView(line);
            // 360dp less the card's margins and paddings leaves 280dp (560 px) for the row
            formula.measure(View.MeasureSpec.makeMeasureSpec(560, View.MeasureSpec.EXACTLY), 0);
            for (int i = 0; i < formula.getChildCount(); i++)
                assertTrue(line, formula.getChildAt(i).getMeasuredWidth() > 0);
        }
    }

    @Test
    public void breakAndShortLines() {
        // Both become the break layout, not a text line.
        View rule = cards.contentStringToView("break");
        // A two-letter line such as "ab" is rendered as the same layout class as "break".
        assertEquals(rule.getClass(), cards.contentStringToView("ab").getClass());
        assertFalse(rule instanceof TextView);
    }

    @Test
    public void cardsWithExpandedContentExpandAndKeywordsAreHidden() {
        // Without arguments, the handler built with "Mechanics" yields exactly two card rows, and
        // the first has an expand icon.
        List<View> rows = cards.getCardRowViews();
        assertEquals(2, rows.size());
        ViewGroup inner = rows.get(0).findViewById(R.id.card_innerlayout);
        // One fewer child than the card's content lines: one line of kinematicsEqns does not
        // become a view in the inner layout.
        assertEquals(cards.getContent("kinematicsEqns").length - 1, inner.getChildCount());
        assertNotNull(rows.get(0).findViewById(R.id.expand_icon));
        // A card without expanded content gets no expand icon.
        assertNull(cards.getCardRowViews(new String[]{"currentCharge"}).get(0).findViewById(R.id.expand_icon));
    }

    @Test
    public void headersDropTheTypeAndDecodeAmpersands() {
        // The unknown name "missingCard" is dropped, so three names give two headers, in input
        // order.
        assertEquals(Arrays.asList("Resistance, resistivity & power", "Uncertainties"),
                cards.getCardHeaderList(new ArrayList<>(Arrays.asList("resistanceEqns", "missingCard", "errorEqns"))));
    }
}
