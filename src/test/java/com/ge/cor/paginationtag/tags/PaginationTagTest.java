/*
 * Tests a JSP pagination tag by giving it an action, start, range and result count as strings,
 * running it against a Spring mock page context, and checking fragments of the HTML it writes.
 * Each render builds a fresh page context, calls doStartTag then doEndTag, flushes the writer and
 * reads the mock response body. Expected anchors share one javascript call format from a helper
 * that assumes a range of 15. The query string checks call the tag's helper directly, without
 * rendering.
 */
package com.ge.cor.paginationtag.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

public class PaginationTagTest {

	/**
	 * Attributes are passed as strings, as a JSP page would set them, so tests can also feed
	 * values that do not parse as numbers.
	 */
	private static PaginationTag tag(String start, String range, String results) {
		PaginationTag tag = new PaginationTag();
		tag.setAction("search.do");
		tag.setStart(start);
		tag.setRange(range);
		tag.setResults(results);
		return tag;
	}

	/** Runs the tag as a container does and returns what it wrote. */
	private static String render(PaginationTag tag) throws Exception {
		MockPageContext pageContext = new MockPageContext();
		tag.setPageContext(pageContext);
		// The tag must write no body and let the rest of the page run; both return codes are
		// checked on every render.
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
		// Flushing moves what the tag wrote into the mock response before its content is read.
		pageContext.getOut().flush();
		return ((MockHttpServletResponse) pageContext.getResponse()).getContentAsString();
	}

	/**
	 * Builds the expected tail of an anchor: the target start offset, then a range fixed at 15, so
	 * it only matches tags built with range 15.
	 */
	private static String link(int start, String label) {
		return "submitFormOnPageLink('search.do','Search'," + start + ",15);\">" + label + "</a>";
	}

	@Test
	public void pagelinksThemeWritesCountsLinksAndTooltips() throws Exception {
		// Start 30 with range 15 is page 3 of 120/15 = 8 pages; Prev goes to 15, Next to 45, and
		// Last to (8 - 1) * 15 = 105.
		PaginationTag tag = tag("30", "15", "120");
		tag.setTitle("yes");
		tag.setStyleClass("resultsBar");
		String out = render(tag);
		assertTrue(out.startsWith("<table border=0 class=\"resultsBar\" width=\"100%\">"));
		assertTrue(out.contains("120&nbsp;item(s) found"));
		assertTrue(out.contains("8&nbsp;pages:"));
		assertTrue(out.contains("<b>3</b>"));
		assertTrue(out.contains("<span title=\"First page\"><a class=\"rnavLink\" href=\"javascript:" + link(0, "First")));
		assertTrue(out.contains("<span title=\"Previous page\"><a class=\"rnavLink\" href=\"javascript:" + link(15, "Prev")));
		assertTrue(out.contains("<span title=\"Go to page 4\"><a class=\"rnavLink\" href=\"javascript:" + link(45, "4")));
		assertTrue(out.contains("<span title=\"Next page\"><a class=\"rnavLink\" href=\"javascript:" + link(45, "Next")));
		assertTrue(out.contains("<span title=\"Last page\"><a class=\"rnavLink\" href=\"javascript:" + link(105, "Last")));
	}

	@Test
	public void dropdownThemeWritesSelectArrowsAndShownRange() throws Exception {
		// At start 0 the left arrow is the disabled image, options carry start offsets 0 to 105,
		// Next jumps to 15, and the shown range is 1 to 15.
		PaginationTag tag = tag("0", "15", "120");
		tag.setTheme("dropdown");
		String out = render(tag);
		assertTrue(out.startsWith("<table border=0 width=100% class='defaultPagination'>"));
		assertTrue(out.contains("<img src='images/arr_left_dis.jpg'"));
		assertTrue(out.contains("<option value='0' Selected >1</>"));
		assertTrue(out.contains("<option value='105' >8</>"));
		assertTrue(out.contains("<img src='images/arr_right.jpg' border='0' alt='Next' title='Next' onclick=\"javascript:submitFormOnPageLink('search.do','Search',15,15);\"/>"));
		assertTrue(out.contains("( 1 - 15 shown of 120 )"));
	}

	@Test
	public void queryStringDropsPagingParametersAndEndsInSearchMode() {
		PaginationTag tag = new PaginationTag();
		Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
		parameters.put("start", new String[] {"30"});
		parameters.put("name", new String[] {"pump", "valve"});
		parameters.put("range", new String[] {"15"});
		parameters.put("mode", new String[] {"Browse"});
		parameters.put("level", new String[] {"2"});
		parameters.put("site", new String[] {"north"});
		// Start, range and level are dropped, only the first value of name is kept, mode becomes
		// Search and moves to the end, and the rest keep insertion order.
		assertEquals("name=pump&site=north&mode=Search", tag.getQueryString(parameters));
		assertEquals("name=pump&site=north&mode=Search",
				tag.getQueryString("start=30&name=pump&range=15&mode=Browse&level=2&site=north"));
		assertNull(tag.getQueryString((Map) null));
		assertNull(tag.getQueryString((String) null));
	}

	@Test
	public void firstAndLastAreHiddenNearTheEnds() throws Exception {
		// Start 15 is page 2, so First is hidden but Prev still reaches 0; start 90 is page 7 of
		// 8, so Last is hidden while Next reaches 105.
		String second = render(tag("15", "15", "120"));
		assertFalse(second.contains(">First</a>"));
		assertTrue(second.contains(link(0, "Prev")));
		String seventh = render(tag("90", "15", "120"));
		assertFalse(seventh.contains(">Last</a>"));
		assertTrue(seventh.contains(link(105, "Next")));
	}

	@Test
	public void pageLinksShowFiveBeforeTheCurrentPageAndFourAfter() throws Exception {
		// Start 150 is page 11 of 30; links run from page 6 (start 75) to page 15 (start 210).
		String out = render(tag("150", "15", "450"));
		assertTrue(out.contains("<b>11</b>"));
		assertFalse(out.contains(">5</a>"));
		assertTrue(out.contains(link(75, "6")));
		assertTrue(out.contains(link(210, "15")));
		assertFalse(out.contains(">16</a>"));
	}

	@Test
	public void startAndRangeFallBackOrAreClamped() throws Exception {
		String beyond = render(tag("500", "15", "120"));
		assertTrue(beyond.contains(link(105, "Prev")));
		assertFalse(beyond.contains(">Next</a>"));
		// Unparsable start and range behave like 0 and 15: eight pages, page 1 current, page 2 at
		// start 15.
		String unreadable = render(tag("abc", "many", "120"));
		assertTrue(unreadable.contains("8&nbsp;pages:"));
		assertTrue(unreadable.contains("<b>1</b>"));
		assertTrue(unreadable.contains(link(15, "2")));
	}

	@Test
	public void zeroRangeOrOnePageLeavesNoLinks() throws Exception {
		// A zero range writes only the count cell, and 10 results at range 15 make a single page
		// with no page count or anchors.
		assertEquals("<table border=0 width=100% class='defaultPagination'><tr><td class=\"resultInfo\" align=\"center\">"
				+ "120&nbsp;item(s) found</td></tr></td></tr></table>", render(tag("0", "0", "120")).trim());
		String onePage = render(tag("0", "15", "10"));
		assertTrue(onePage.contains("10&nbsp;item(s) found"));
		assertFalse(onePage.contains("pages"));
		assertFalse(onePage.contains("<a "));
	}
}
