/*
 * Builds an HTML frame for a business view once, at construction, with fill zones left open for
 * the dynamic values. The constructor computes the images path, builds two small helper templates,
 * and then appends the nested-table markup through the inherited add and addFillZone. Helper
 * templates are expanded on the spot with pushLine. The frame then holds seven fill zones, which
 * callers fill in document order with push before calling toString. toString also resets the frame
 * so it can be reused.
 */
package bv.precise.portal.uiObjects.renderers;

import java.awt.Color;

import javax.portlet.RenderRequest;

	/**
	 * Table containing static & dynamic data for bussiness view
	 */
	public class FrameTable extends FormationArray {
		private FormationArray _fsStyleBG;
		private FormationArray _faBgCell;
		
		private String _STR_IMAGES_PATH; 
		
		private static final String[] _arrAlertTextColors = {"#059D01",
															 "#FFA201",
															 "#EA3636"};
		private final static String STR_LEFT_COLUMN_TEXT_PADDING_RIGHT = " padding-right:12px;";

		private final static Color [] _arrAlertBaselineColors = {new Color(05,157,01),
																new Color(0xff,0xa2,01),
																new Color(234,54,54)};

																
		public FrameTable( RenderRequest renderRequest)
		{
			// The images path has to be set before the templates are built, because both helper
			// templates and the main markup append it; a context path "/bv" gives
			// "../../../bv/images/".
			_STR_IMAGES_PATH = "../../.." + renderRequest.getContextPath() + "/images/";  
			// The helper templates must exist before _createBuffer runs, since it calls pushLine
			// on them.
			_createFormationArrays();
			_createBuffer();
		}
		
		/**
		 * Alert codes "0", "1" and "2" index the color arrays; any other value throws from
		 * parseInt or from the array index.
		 */
		public static String getHTMLColorForAlert(String strAlert)	{
			return _arrAlertTextColors[Integer.parseInt(strAlert)]; 
		}
		
		public static Color getRGBColorForAlert(String strAlert)	{
			return _arrAlertBaselineColors[Integer.parseInt(strAlert)]; 
		}
	
		private void _createFormationArrays() {

			// The template has one zone: pushLine("topLeft") gives
			// "background-image:url(<path>topLeft.gif)", and it resets after each use.
			_fsStyleBG = new FormationArray("background-image:url(");
			_fsStyleBG.add(_STR_IMAGES_PATH);
			_fsStyleBG.addFillZone();
			_fsStyleBG.add(".gif)");
			_fsStyleBG.endFormation();

			// The four zones take, in order, the image name, the repeat mode, the width and the
			// height.
			_faBgCell = new FormationArray("<td nowrap style='background-image:url(");
			_faBgCell.add(_STR_IMAGES_PATH);
			_faBgCell.addFillZone();
			_faBgCell.add(".gif); background-repeat:");
			_faBgCell.addFillZone();
			_faBgCell.add("; width:");
			_faBgCell.addFillZone();
			_faBgCell.add("; height:");
			_faBgCell.addFillZone();
			_faBgCell.add("'>&nbsp;</td>");
			_faBgCell.endFormation();
		}
		
		private void _addLeftSideTable() {
			add("<TABLE width=100%");
			add(" height=100%");
			add(" cellpadding=0");
			add(" cellspacing=0");
			add(" style='cursor:default'>");
			add("<tr><td ");
			add(" height=69px");
			add(" width=100%");
			add(" align=center");
			add(" style='font-weight:bolder; color: #3A73B7; padding-top:10px;");
			add(STR_LEFT_COLUMN_TEXT_PADDING_RIGHT);
			add(_fsStyleBG.pushLine("topLeft"));
			add("'>");
			add("<div style='width:120px; height:30px;overflow:hidden;");
			add(" text-overflow:ellipsis' title='");
			// The first zone takes the tooltip text and the second takes the visible text, which
			// the div clips with an ellipsis at 120px.
			addFillZone();
			add("'>");
			addFillZone();
			add("</div>");
			add("</td></tr>");
			add("<tr><td height=66px noWrap style='background-image:url(");
			add(_STR_IMAGES_PATH);
			add("alert_");
			// The third zone completes the image name as alert_<code>.gif.
			addFillZone();// 2
			add(".gif)'>&nbsp;</td></tr>");
			add("<tr><td align=center ");
			add("height=34px ");
			add("style='");
			add(STR_LEFT_COLUMN_TEXT_PADDING_RIGHT);
			add(_fsStyleBG.pushLine("left_tiled"));
			add("'>");
			addFillZone();
			add("</td></tr>");
			add("<tr><td align=center ");
			add("vAlign=top");
			add(" height=100% ");
			add("nowrap");
			add(" style='padding-top:5;");
			add(STR_LEFT_COLUMN_TEXT_PADDING_RIGHT);
			add("font-size:16px; font-weight:bolder; color: ");
			// The fifth zone expects a CSS color, such as the value returned by
			// getHTMLColorForAlert.
			addFillZone();//color 
			add(";" + _fsStyleBG.pushLine("left_tiled"));
			add("'>");
			addFillZone();
			add("</td></tr>");
			add("<tr>");
			add(_faBgCell.pushLine("bottomLeft", "no-repeat", "100%", "19px"));
			add("</tr>");
			add("</TABLE>");
		}

		private void _addRightSideFirstTable() {
			add("<table ");
			add("width=100% ");
			add("height=100% ");
			add("cellpadding=0 ");
			add("cellspacing=0>");
			add("<tr>");
			add(_faBgCell.pushLine("top_tiled", "repeat-x", "100%", "19px"));
			add("</tr>");
			add("<tr><td align=center>");
			// The seventh and last zone takes the chart markup.
			addFillZone();
			add("</td></tr>");
			add("<tr>");
			add(_faBgCell.pushLine("bottom_tiled", "repeat-x", "100%", "19px"));
			add("</tr>");
			add("</table>");
		}

		private void _addRightSideSecondTable() {
			add("<table ");
			add("width=100% ");
			add("height=100% ");
			add("cellpadding=0 ");
			add("cellspacing=0>");
			add("<tr>");
			add(_faBgCell.pushLine("topRight", "no-repeat", "16px", "135px"));
			add("</tr>");
			add("<tr>");
			add(_faBgCell.pushLine("right_tiled", "repeat-y", "16px", "100%"));
			add("</tr>");
			add("<tr>");
			add(_faBgCell.pushLine("bottomRight", "no-repeat", "16px", "19px"));
			add("</tr>");
			add("</table>");
		}

		private void _addRightSideTable() {
			add("<TABLE ");
			add("width=100% ");
			add("height=100% ");
			add("cellpadding=0 ");
			add("cellspacing=0>");
			add("<TR>");
			add("<TD>");
			_addRightSideFirstTable();
			add("</TD>");
			add("<TD>");
			_addRightSideSecondTable();
			add("</TD>");
			add("</TR>");
			add("</TABLE>");
		}

		private void _createBuffer() {
			add("<TABLE ");
			add("height=100% ");
			add("width=100% ");
			add("cellpadding=0 ");
			add("cellspacing=0>");
			add("<TR>");
			add("<TD width=148px nowrap>");
			_addLeftSideTable();
			add("</TD>");
			add("<TD width=100%>");
			_addRightSideTable();
			add("</TD>");
			add("</TR>");
			add("</TABLE>");
			// This copies the finished markup into the working buffer; push has nothing to insert
			// into until this has run.
			endFormation();
		}

	}
