/*
 * JSP tag that writes pagination controls for a list of search results as an HTML table. The
 * container sets the string attributes through the setters, then calls doStartTag, which uses
 * theme to pick page links or a dropdown renderer. Each renderer parses start, range and results
 * with defaults, works out the page count, builds the HTML in a StringBuffer and prints it once to
 * the page's JspWriter. Each link or control calls the client-side function submitFormOnPageLink
 * with action, the search mode, a start offset and the range; getAnchor and getScript build these
 * calls, and addTitle can wrap a link in a tooltip span. The two getQueryString helpers remove
 * paging parameters from a request's parameters and end the result with mode=Search.
 */
package com.ge.cor.paginationtag.tags;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PaginationTag extends TagSupport {

/**
 * Zero-based offset of the first shown result, kept as text; the renderers parse it and use 0 when
 * it is missing or not a number.
 */
private String start;
private String range;
private String results;
private String action;
private String styleClass;
private String title;
/**
 * Null or "pagelinks" (any case) selects the page-link layout and "dropdown" selects the
 * select-list layout; any other value makes doStartTag write nothing.
 */
private String theme;
//Theme can have : pagelinks (default ), dropdown

	
	public static final String SPACE = "&nbsp;";
	public static final String YES		= 	"yes";			
	public static final String START		= 	"start";			
	public static final String RANGE 		=   "range";		
	public static final String FIRST 		=   "First";		
	public static final String PREV 		=   "Prev";			
	public static final String NEXT 		=   "Next";			
	public static final String LAST 		= 	"Last";			
	public static final String AND 		= 	"&";			
	public static final String EQUALS 	= 	"=";
	/**
	 * getAnchor appends a javascript: call after this and closes the href with a quote and ">"
	 * before the label.
	 */
	public static final String ABEGIN 	= 	"<a class=\"rnavLink\" href=\"";		
	public static final String AEND		=	"</a>";			
	public static final String QUESTION	=	"?";			
	public static final String QUOT		=	"\"";
	public static final String GT			=   ">";		
	public static final String LT			= 	"<";		
	public static final String PIPE 		= 	"|";		
	/**
	 * LB and RB are empty, so appending them around links adds no text.
	 */
	public static final String LB			=   "";		
	public static final String RB 		=   "";		
	public static final String BOLDSTART	=	"<b>";			
	public static final String BOLDEND 	= 	"</b>";			
	public static final String PAGES		=	"pages";		
	public static final String RESULT_INFO=	"item(s) found";	
	public static final String COLON 		=   ":";		
	public static final String MODE		= 	"mode";			
	public static final String LEVEL 		= 	"level";		
	public static final String MODE_SEARCH	= 	"Search";		
	
	/**
	 * Each render catches its own exceptions and only logs them here, so a rendering error never
	 * reaches the JSP.
	 */
	private Log log = LogFactory.getLog(getClass());
	

/**
 * Returns the range 
 * 
 * @return String range
 */
public String getRange() {
    return range;
}

/**
 * Returns the start
 * 
 * @return String start
 */
public String getStart() {
    return start;
}

/**
 * Sets the range
 * 
 * @param range range
 */
public void setRange(String range) {
    this.range = range;
}

/**
 * Sets the start
 * 
 * @param start start
 */
public void setStart(String start) {
    this.start = start;
}


/**
 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
 */
public int doStartTag() {
	// The theme check is evaluated before its null check, and equalsIgnoreCase returns false for a
	// null argument.
	if("pagelinks".equalsIgnoreCase(theme) || theme==null)
		renderPagelinksTheme();
	else if("dropdown".equalsIgnoreCase(theme) )
		renderDropdownTheme();
	
    // The tag has no body content to process; all output comes from the renderers.
    return SKIP_BODY;
}
/**
 * Writes the result count and the page links for the results 
 */
protected void renderPagelinksTheme() {

    	JspWriter out = super.pageContext.getOut();
		
		// Defaults when a value is missing or unparseable are start 0, range 15 and results 100;
		// start is then capped at results.
		int start=	NumberUtils.stringToInt(this.start, 0);
    	int range = NumberUtils.stringToInt(this.range, 15) ;
    	int results =NumberUtils.stringToInt(this.results, 100 );
    	if(start > results)
    		start = results;
    	
    	int pages = 1;
    	// Ceiling division, e.g. results 100 and range 15 give 100/15 = 6 with remainder 10, so 7
    	// pages. With range 0 the division throws before any assignment, pages stays 1, the error
    	// is logged and no page links are written.
    	try{
    	pages = (results / range);
    	pages = (results % range ==0) ? pages : (pages + 1);
    	}catch(Exception e){
    		log.error("Pagination Tag. Error while computing number of pages (results/range) : " + e);
    	}
    	// Kept because pages is reused below as the upper bound of the link window, while the Last
    	// link needs the full count.
    	int totalPages = pages;
    	
    try {
            StringBuffer sb = new StringBuffer();
            
            sb.append(getTableWithStyle()).append("<tr><td class=\"resultInfo\" align=\"center\">");
            sb.append(results).append(SPACE).append(RESULT_INFO).append("</td></tr>");
            if (pages > 1){
                // currentPage is zero-based. First is hidden on pages 0 and 1 and Last on the
                // final two pages, e.g. with 7 pages and currentPage 5, 5 > 4 hides Last.
                int currentPage = start / range;
                boolean firstPage = currentPage < 2;
                boolean lastPage = currentPage > pages-3;
                boolean hasPreviousPage = currentPage > 0;
                boolean hasNextPage = currentPage < (pages-1);
                // Reset so that start can be rebuilt as the offset of each linked page in the loop
                // below.
                start = 0;
                sb.append("<tr class=\"rnavLabel\"><td align=center>");
                sb.append(pages).append(SPACE).append(PAGES).append(COLON).append(SPACE);
                if (!firstPage)
                    sb.append(LB).append(getAnchor(0, range, FIRST)).append(RB);
                                
                if (hasPreviousPage)
                    sb.append(LB).append(getAnchor((currentPage-1)*range, range, PREV)).append(RB).append(SPACE);
                
                // show up to five page links before and after the current page
                int i = ((currentPage-5) < 0) ? 0 : (currentPage-5);
                start = ((currentPage-5) < 1) ? start : (range*(currentPage-5));
                pages = ((currentPage+5) > pages) ? pages : currentPage+5;
                for(; i < pages; i++)
                {
                    if (i == currentPage)
                        sb.append(BOLDSTART).append(i+1).append(BOLDEND).append(SPACE);
                    else
                        sb.append(getAnchor(start, range, i+1));
                    // Advances in step with i so each link's offset stays i * range.
                    start += range;
                }

                if (hasNextPage)
                    sb.append(LB).append(SPACE).append(getAnchor((currentPage+1)*range,range,NEXT)).append(RB);
                
                if (!lastPage)
                    sb.append(LB).append(getAnchor(((totalPages*range)-range),range, LAST)).append(RB);              
            }
            sb.append("</td></tr></table>");
            // The table is written only after the whole string is built.
            out.println(sb);
    }catch(Exception e){
    	log.error("Pagination Tag. Error : " + e);
    }
}

protected void renderDropdownTheme() {
	
		JspWriter out = super.pageContext.getOut();
		
		// Parsing, capping and page counting match renderPagelinksTheme.
		int start=	NumberUtils.stringToInt(this.start, 0);
    	int range = NumberUtils.stringToInt(this.range, 15) ;
    	int results =NumberUtils.stringToInt(this.results, 100 );
    	
    	if(start > results)
    		start = results;
    	
    	int pages = 1;
    	try{
    	pages = (results / range);
    	pages = (results % range ==0) ? pages : (pages + 1);
    	}catch(Exception e){
    		log.error("Pagination Tag. Error while computing number of pages (results/range) : " + e);
    	}

	try {
            // Computed before the pages check, so range 0 throws here; the outer catch logs it and
            // nothing is printed.
            int currentPage = start / range;
            boolean hasPreviousPage = currentPage > 0;
            boolean hasNextPage = currentPage < (pages-1);
            
             
            StringBuffer sb = new StringBuffer();
            
            sb.append(getTableWithStyle()).append("<tr class=\"resultInfo\">");
            if (pages > 1){
                
                // The previous control is an arrow image with an onclick script plus a Prev text
                // link; on the first page both are replaced by a disabled image and plain text.
                if (hasPreviousPage)
                {
                	sb.append(new StringBuffer("<td class=\"fields\" align=\"left\" width='3%'> <a href='#'><img src='images/arr_left.jpg' border='0' alt='Next' title='Next' onclick=")
                			.append(getScript((currentPage-1)*range,range,PREV)).append("/> </a> </td>").toString());
                	sb.append("<td width='3%' class=\"fields\" align=\"left\">").append(getAnchor((currentPage-1)*range, range, PREV)).append("</td>");
                }
                else
                {
                	sb.append("<td class=\"fields\" align=\"left\" width='3%'> <img src='images/arr_left_dis.jpg' border='0' alt='Next' title='Next' />  </td>");
                	sb.append("<td width='3%' class=\"rnavLabel\" align=\"left\">").append(PREV).append("</td>");
                }
                // The onchange handler passes the chosen option's value as the new start offset
                // together with the current range.
                sb.append("<td width=\"3%\" class=\"fields\"><select name='selectedPage' class=\"clsfields\" onchange=")
                .append(QUOT)
                .append
                (new StringBuffer("javascript:submitFormOnPageLink('").append(action)
    		    												.append("','")
    		    												.append(MODE_SEARCH)
    		    												.append("',")
    		    												.append("this.options[this.selectedIndex].value")
    		    												.append(",")
    		    												.append(range)
    		    												.append(");\"> </a>").toString());
                
                String selected ="";
                // One option per page, valued at (idx - 1) * range and labelled idx. An option is
                // marked selected only when start equals its offset exactly, so a start that is
                // not a multiple of range selects none.
                for(int idx=1;idx<=pages;idx++)
                {
                	selected =(start==(idx-1)*range) ? " Selected " : " ";
                	sb.append(new StringBuffer(" \n<option value='")
                			.append((idx-1)*range)
                			.append("'")
                			.append(selected)
                			.append(">")
                			.append(idx)
                			.append("</>")
                			.toString()
                			);
                }
                sb.append("</select> </td>");
                // Mirrors the previous control: an active Next link and arrow, or plain text and a
                // disabled arrow on the last page.
                if (hasNextPage)
                {
                	sb.append("<td width='3%' class=\"fields\" align=\"left\">").append(SPACE).append(getAnchor((currentPage+1)*range,range,NEXT)).append("</td>");
                	sb.append(new StringBuffer("<td width='3%'> <a href='#'><img src='images/arr_right.jpg' border='0' alt='Next' title='Next' onclick=")
                			.append(getScript((currentPage+1)*range,range,NEXT)).append("/> </a> </td>").toString());
                }
                
                else
                {
                	sb.append("<td width='3%' class=\"rnavLabel\" align=\"left\">").append(SPACE).append(NEXT).append("</td>");
                	sb.append("<td width='3%'> <img src='images/arr_right_dis.jpg' border='0' alt='Next' title='Next' />  </td>");
                }
            }
            // Last shown item, capped at results, e.g. start 90, range 15, results 100 gives 105
            // capped to 100 and "( 91 - 100 shown of 100 )". This cell is written even when there
            // is only one page.
            int end = start+range;
            end = end > results ? results : end; 
            sb.append(new StringBuffer("<td class=\"fields\" width=\"30%\" nowrap> ( ")
            		.append(start+1).append(" - ")
            		.append(end).append(" shown of ")
            		.append(results).append(" )")
            		.append("</td> ").toString());
            
            sb.append("</tr></table>");
            out.println(sb);
    }catch(Exception e){
    	log.error("Pagination Tag. Error : " + e);
    }
}	

/**
 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
 */
public int doEndTag() {
    // Lets the rest of the JSP page continue after the tag.
    return EVAL_PAGE;
}

/**
 * This method constructs the anchor tag from the parameter values
 * 
 * @param start The current index
 * @param range The "Next/Prev" range to use with the link
 * @param page  The page (or "First" or "Last") link
 * @return String AnchorString
 */
protected String getAnchor(int start, int range, int page) {
    // Turns the page number into its label text and delegates to the String overload.
    return getAnchor(start, range, String.valueOf(page));
}

/**
 * Produces an anchor whose href calls submitFormOnPageLink with action, the search mode, start and
 * range, followed by the label, a closing tag and a non-breaking space.
 */
protected String getAnchor(int start, int range, String page) {

    StringBuffer link = new StringBuffer();
    link.append(ABEGIN)
    .append
    (new StringBuffer("javascript:submitFormOnPageLink('").append(action)
    		    												.append("','")
    		    												.append(MODE_SEARCH)
    		    												.append("',")
    		    												.append(start)
    		    												.append(",")
    		    												.append(range)
    		    												.append(");\">").toString());
    
    link.append(page)
        .append(AEND).append(SPACE);
    
    // Returned unwrapped unless the title attribute is "yes".
    return addTitle(link,page).toString();
      
}


/**
 * Builds only the quoted javascript: call for an onclick attribute; the page argument is not used
 * in the text, and no title span is added.
 */
protected String getScript(int start, int range, String page) {

    StringBuffer link = new StringBuffer();
    link.append
    (new StringBuffer("\"javascript:submitFormOnPageLink('").append(action)
    		    												.append("','")
    		    												.append(MODE_SEARCH)
    		    												.append("',")
    		    												.append(start)
    		    												.append(",")
    		    												.append(range)
    		    												.append(");\"")
    		    												.toString());
    return link.toString();
}


/**
 * This method constructs the page label without a link
 * 
 * @param start The current index
 * @param range The "Next/Prev" range
 * @param page  The page (or "First" or "Last") label
 * @return String label
 */

private String getAnchorWithOutLink(int start, int range, String page) {

    // Gives the label followed by a non-breaking space, with the same optional title wrapping as
    // getAnchor.
    StringBuffer link = new StringBuffer(); 
    link.append(page)
        .append(LB).append(SPACE);

    return addTitle(link,page).toString();
}

/**
 * Returns the number of results. 
 * 
 * @return String results
 */
public String getResults() {
    return results;
}


/**
 * Sets the results. 
 * 
 * @param results results
 */
public void setResults(String results) {
    this.results = results;
}

/**
 * Returns the action. 
 * 
 * @return String action
 */
public String getAction() {
    return action;
}


/**
 * Sets the action. 
 * 
 * @param action action
 */
public void setAction(String action) {
    this.action = action;
}

/**
	 * Constructs a HTTP query string minus the "start", "range", "mode" and "level"
	 * parameters (if they exist), ending with the search mode.
	 * 
	 * @param map The request parameters to be composed
	 * @return String the composed/modified query string
	 */
	public String getQueryString(Map map) {
		// A null map gives null rather than an empty string.
		if (map==null)
			return null;
		StringBuffer sb = new StringBuffer();
		Set keys = map.keySet();
		Iterator iterator = keys.iterator();
		while (iterator.hasNext()) {
			// Keys are cast to String and values to String[], as in a servlet request parameter
			// map; only the first value of each parameter is kept.
			String obj = (String)iterator.next();
			if (!(START.equals(obj) 
					|| RANGE.equals(obj)
					|| MODE.equals(obj) 
					|| LEVEL.equals(obj)
			)) {
				// Each kept pair ends with "&", so appending mode=Search afterwards leaves no
				// trailing separator. Pairs follow the map's iteration order.
				sb.append(obj)
				.append(EQUALS)
				.append(((String[])map.get(obj))[0])
				.append(AND);
			}
		}
		sb.append(MODE)
        .append(EQUALS)
        .append(MODE_SEARCH);
		return sb.toString();
	}
	
	public String getQueryString(String queryString) {
		
		if (queryString==null)
			return null;
		
		StringBuffer sb = new StringBuffer();
		
		// StringUtils.split drops empty tokens, so "a=1&&b=2" yields two parameters.
		String [] queryStringParameters = StringUtils.split(queryString, AND);
		for(int i = 0; i < queryStringParameters.length; ++i){
			String temp = queryStringParameters[i];
			// Matching is by substring anywhere in the pair, so a pair such as "restart=1" is also
			// dropped because it contains "start=".
			if (!(StringUtils.contains(temp, (START + EQUALS)) 
					|| StringUtils.contains(temp, (RANGE + EQUALS))
					|| StringUtils.contains(temp, (MODE + EQUALS)) 
					|| StringUtils.contains(temp, (LEVEL + EQUALS)))) {
				
				sb.append(temp).append(AND);
			}
		}
		sb.append(MODE)
        .append(EQUALS)
        .append(MODE_SEARCH);
		 
		return sb.toString();
	}

	public String getStyleClass() {		return styleClass;	}
	public void setStyleClass(String styleClass) {		this.styleClass = styleClass;	}

	public String getTableWithStyle()
	{
		 // A non-empty styleClass is written as the table's class; otherwise the table gets the
		 // defaultPagination class.
		 if(StringUtils.isNotEmpty(styleClass))
		  return new StringBuffer("<table border=0").append(" class=\"").append(styleClass).append("\"")
				  .append(" width=\"100%\">").toString();	
		 else
		  return "<table border=0 width=100% class='defaultPagination'>";
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Wraps the link in a span only when the title attribute, trimmed, equals "yes"
	 * (case-sensitive). Prev, Next, First and Last get fixed tooltip texts and any other label
	 * gets "Go to page" plus the label. A null buffer or empty label returns the buffer unchanged.
	 */
	private StringBuffer addTitle (StringBuffer sb, String page){
		if (sb != null && !StringUtils.isEmpty(page)){
			if (StringUtils.isNotEmpty(title) && StringUtils.trim(title).equals(YES)){
				StringBuffer tt = new StringBuffer("<span title=\"");
				if (page.equals(PREV))
					tt.append("Previous page\">");
				else if (page.equals(NEXT))
					tt.append("Next page\">");
				else if (page.equals(FIRST))
					tt.append("First page\">");
				else if (page.equals(LAST))
					tt.append("Last page\">");
				else
					tt.append("Go to page ").append(page).append("\">");
				// The link markup goes inside the span, so the tooltip covers the whole link.
				tt.append(sb);
				tt.append("</span>");
				return tt;
			}
			else
				return sb;
		}
		return sb;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}
}
