/*
 * Renders one workflow instance as a PNG. drawImage fills a white canvas and asks UcapWorkFlow for
 * the instance's Flow. When the flow has nodes, drawImage passes it to drawFlow with the passed
 * node ids (split from a comma list in the instance map) and the current node id, then draws the
 * legend and streams the image to the response. drawFlow turns node coordinates into points
 * through getPoint and shrinks the drawing when needed. It draws arrows with drawArrow underneath
 * node icons loaded through readIcon, then frames the current and passed nodes. A node without a
 * usable coordinate is left out, together with every transition that touches it.
 */
package com.pelnetro.ucap.workflow.drawing;

import com.pelnetro.ucap.workflow.UcapWorkFlow;
import com.pelnetro.ucap.workflow.bean.flow.Coordinate;
import com.pelnetro.ucap.workflow.bean.flow.Flow;
import com.pelnetro.ucap.workflow.bean.flow.FlowNode;
import com.pelnetro.ucap.workflow.bean.flow.Transition;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 流程图绘制：把一个流程实例的流程图（节点、流转、已办节点、当前节点）画成 PNG 写入响应。
 * 节点的坐标是图标左上角；图标读自 Web 根目录下的 imagePath。
 */
public class ImageDrawing {
	private static final Log LOG = LogFactory.getLog(ImageDrawing.class);

	/** 节点图标边长 */
	public static final int NODE_SIZE = 32;

	/** 开始节点图标 */
	public static final String IMAGE_BEGIN = "flow_begin.png";
	/** 结束节点图标 */
	public static final String IMAGE_END = "flow_end.png";
	/** 子流程节点图标 */
	public static final String IMAGE_SUBFLOW = "flow_subflow.png";
	/** 普通节点图标 */
	public static final String IMAGE_NODE = "flow_node.png";

	private static final Color COLOR_LINE = new Color(128, 128, 128);
	private static final Color COLOR_PASSED = new Color(0, 153, 0);
	private static final Color COLOR_CURRENT = new Color(220, 0, 0);
	private static final Color COLOR_TEXT = Color.BLACK;
	/**
	 * MARGIN is the gap kept free at the right and bottom when fitting the diagram, and the left
	 * inset of the legend.
	 */
	private static final int MARGIN = 20;
	/**
	 * This strip is reserved at the bottom for the legend; drawFlow receives the height minus this
	 * value, so nodes stay above it.
	 */
	private static final int LEGEND_HEIGHT = 24;

	public ImageDrawing() {
	}

	/**
	 * 绘制流程实例的流程图，以 PNG 输出到 response。没有流程实例或流程配置时输出空白图。
	 * 
	 * @param request 请求
	 * @param response 响应
	 * @param docUnid 文档Unid
	 * @param instanceUnid 流程实例Unid
	 * @param wf 流程对象
	 * @param width 图宽
	 * @param height 图高
	 * @param imagePath 节点图标目录（相对 Web 根目录，以分隔符结尾）
	 * @throws IOException
	 */
	public void drawImage(HttpServletRequest request, HttpServletResponse response, String docUnid,
			String instanceUnid, UcapWorkFlow wf, int width, int height, String imagePath) throws IOException {
		// Headless mode is set only when no value is configured, so AWT can create images on a
		// server without a display; an explicit setting is left alone.
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		// TYPE_INT_RGB has no alpha channel, so the canvas is filled with white explicitly before
		// anything is drawn.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width, height);
			g.setFont(new Font("Dialog", Font.PLAIN, 12));

			Flow flow = null;
			// Unless both ids are present, flow stays null and only the blank canvas and the
			// legend are output.
			if (StringUtils.isNotEmpty(docUnid) && StringUtils.isNotEmpty(instanceUnid)) {
				flow = wf.getFlowConfigApi(docUnid, instanceUnid);
			}
			if (flow != null && flow.getNodes() != null && !flow.getNodes().isEmpty()) {
				Map instanceMap = wf.getCurInstanceMap();
				// passed may be null; splitIds then returns an empty list, so no node or line
				// counts as passed.
				String passed = instanceMap == null ? null : (String) instanceMap.get("instance_all_tran_node_unid");
				String current = wf.getFlowStateBean() == null ? null : wf.getFlowStateBean().getCurNodeUnid();
				ServletContext context = request.getSession().getServletContext();
				// The diagram area excludes the legend strip; for example, a height of 400 leaves
				// 376 for the diagram.
				drawFlow(g, flow, splitIds(passed), current, width, height - LEGEND_HEIGHT, context, imagePath);
			} else {
				LOG.debug("no flow instance to draw for document " + docUnid);
			}
			// drawFlow has already undone its scaling, so the legend is drawn at full size in the
			// bottom strip.
			drawLegend(g, height);
		} finally {
			// Disposing in finally releases the graphics even if drawing throws; in that case
			// nothing is written to the response.
			g.dispose();
		}

		// The no-cache headers make each request redraw the current state of the instance.
		response.setContentType("image/png");
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		OutputStream out = response.getOutputStream();
		ImageIO.write(image, "png", out);
		out.flush();
	}

	/**
	 * Draws transitions first and nodes over them. The diagram is scaled down, never up, when its
	 * coordinates do not fit the area.
	 */
	private void drawFlow(Graphics2D g, Flow flow, List passedIds, String currentId, int width, int height,
			ServletContext context, String imagePath) {
		// points maps each node id to the {x, y} top-left corner of its icon. maxX and maxY track
		// the far edge of the drawing, with 16 extra pixels below each node for its label.
		Map points = new HashMap();
		int maxX = 0;
		int maxY = 0;
		for (Iterator it = flow.getNodes().values().iterator(); it.hasNext();) {
			FlowNode node = (FlowNode) it.next();
			int[] p = getPoint(node.getCoordinate());
			if (p == null) {
				continue;
			}
			points.put(node.getId(), p);
			maxX = Math.max(maxX, p[0] + NODE_SIZE);
			maxY = Math.max(maxY, p[1] + NODE_SIZE + 16);
		}
		double scale = 1.0;
		// Example: with width 600, maxX 1000, height 376 and maxY 300, the ratios are 580/1000 =
		// 0.58 and 356/300 ≈ 1.19, so scale is 0.58. One factor is used for both axes, which keeps
		// the proportions.
		if (maxX + MARGIN > width || maxY + MARGIN > height) {
			scale = Math.min((double) (width - MARGIN) / maxX, (double) (height - MARGIN) / maxY);
			g.scale(scale, scale);
		}

		Stroke plain = new BasicStroke(1.5f);
		// The pattern is 6-pixel dashes with 4-pixel gaps; it is used for transitions whose type
		// is "1".
		Stroke dashed = new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
				new float[] { 6f, 4f }, 0f);
		for (Iterator it = flow.getNodes().values().iterator(); it.hasNext();) {
			FlowNode node = (FlowNode) it.next();
			int[] from = (int[]) points.get(node.getId());
			List transitions = node.getTransitions();
			if (from == null || transitions == null) {
				continue;
			}
			boolean fromPassed = passedIds.contains(node.getId());
			for (int i = 0; i < transitions.size(); i++) {
				Transition transition = (Transition) transitions.get(i);
				// A transition's id is the id of its target node; a target that has no point is
				// skipped.
				int[] to = (int[]) points.get(transition.getId());
				if (to == null) {
					continue;
				}
				// A line is green only when its source node was passed and its target was also
				// passed or is the current node; every other line is grey.
				boolean taken = fromPassed
						&& (passedIds.contains(transition.getId()) || transition.getId().equals(currentId));
				g.setColor(taken ? COLOR_PASSED : COLOR_LINE);
				g.setStroke("1".equals(transition.getTransitionType()) ? dashed : plain);
				// The line runs from centre to centre, and drawArrow trims it at the icon edges.
				drawArrow(g, from[0] + NODE_SIZE / 2, from[1] + NODE_SIZE / 2, to[0] + NODE_SIZE / 2,
						to[1] + NODE_SIZE / 2);
			}
		}

		// Icons are cached by file name for this call, null results included, so a missing file is
		// looked up and logged once per drawing rather than once per node.
		Map icons = new HashMap();
		for (Iterator it = flow.getNodes().values().iterator(); it.hasNext();) {
			FlowNode node = (FlowNode) it.next();
			int[] p = (int[]) points.get(node.getId());
			if (p == null) {
				continue;
			}
			String iconName = getIconName(node.getNodeType());
			if (!icons.containsKey(iconName)) {
				icons.put(iconName, readIcon(context, imagePath, iconName));
			}
			BufferedImage icon = (BufferedImage) icons.get(iconName);
			if (icon != null) {
				g.drawImage(icon, p[0], p[1], NODE_SIZE, NODE_SIZE, null);
			} else {
				// When no icon could be loaded, a light blue rounded square of the icon size is
				// drawn in its place.
				g.setStroke(new BasicStroke(1f));
				g.setColor(new Color(230, 238, 250));
				g.fillRoundRect(p[0], p[1], NODE_SIZE, NODE_SIZE, 8, 8);
				g.setColor(COLOR_LINE);
				g.drawRoundRect(p[0], p[1], NODE_SIZE, NODE_SIZE, 8, 8);
			}

			// The current node takes precedence: a node that is both current and passed gets only
			// the red 3-pixel frame, 3 pixels outside the icon.
			if (node.getId().equals(currentId)) {
				g.setColor(COLOR_CURRENT);
				g.setStroke(new BasicStroke(3f));
				g.drawRect(p[0] - 3, p[1] - 3, NODE_SIZE + 6, NODE_SIZE + 6);
			} else if (passedIds.contains(node.getId())) {
				g.setColor(COLOR_PASSED);
				g.setStroke(new BasicStroke(2f));
				g.drawRect(p[0] - 2, p[1] - 2, NODE_SIZE + 4, NODE_SIZE + 4);
			}

			if (StringUtils.isNotEmpty(node.getName())) {
				g.setColor(COLOR_TEXT);
				FontMetrics fm = g.getFontMetrics();
				// The label is centred under the icon. A name wider than 32 pixels gives a
				// negative offset and extends on both sides. The baseline sits 4 pixels below the
				// icon plus the font ascent.
				int textX = p[0] + (NODE_SIZE - fm.stringWidth(node.getName())) / 2;
				g.drawString(node.getName(), textX, p[1] + NODE_SIZE + 4 + fm.getAscent());
			}
		}
		// Dividing by the same factor restores the transform, up to rounding, before the legend is
		// drawn.
		if (scale != 1.0) {
			g.scale(1 / scale, 1 / scale);
		}
	}

	/**
	 * A line between two node centres, cut at the icon edges, with an arrow head at the target.
	 */
	private void drawArrow(Graphics2D g, int x1, int y1, int x2, int y2) {
		double dx = x2 - x1;
		double dy = y2 - y1;
		double len = Math.sqrt(dx * dx + dy * dy);
		// Centres 32 pixels apart or closer mean touching or overlapping icons, so no line is
		// drawn.
		if (len <= NODE_SIZE) {
			return;
		}
		double ux = dx / len;
		double uy = dy / len;
		// distance from a square's centre to its edge along the line
		double cut = (NODE_SIZE / 2.0 + 3) / Math.max(Math.abs(ux), Math.abs(uy));
		// Example: a horizontal line has ux 1, so cut is 16 + 3 = 19. A 45-degree line has a
		// largest component of about 0.707, so cut is about 26.9, reaching past the square's
		// corner by the same 3-pixel margin.
		int sx = (int) Math.round(x1 + ux * cut);
		int sy = (int) Math.round(y1 + uy * cut);
		int ex = (int) Math.round(x2 - ux * cut);
		int ey = (int) Math.round(y2 - uy * cut);
		g.drawLine(sx, sy, ex, ey);

		double headLength = 10;
		double headWidth = 5;
		// The base of the head lies 10 pixels back from the tip. Its two corners sit 5 pixels to
		// each side along the perpendicular (-uy, ux), so the head points along the line.
		double bx = ex - ux * headLength;
		double by = ey - uy * headLength;
		Polygon head = new Polygon();
		head.addPoint(ex, ey);
		head.addPoint((int) Math.round(bx - uy * headWidth), (int) Math.round(by + ux * headWidth));
		head.addPoint((int) Math.round(bx + uy * headWidth), (int) Math.round(by - ux * headWidth));
		g.fillPolygon(head);
	}

	/**
	 * Key of the marks, along the bottom edge.
	 */
	private void drawLegend(Graphics2D g, int height) {
		// Boxes start 6 pixels into the bottom strip, and the text baseline at y + 11 lines up
		// with the 12-pixel boxes.
		int y = height - LEGEND_HEIGHT + 6;
		g.setStroke(new BasicStroke(2f));
		g.setColor(COLOR_PASSED);
		g.drawRect(MARGIN, y, 12, 12);
		g.setColor(COLOR_TEXT);
		g.drawString("已办节点", MARGIN + 18, y + 11);
		g.setColor(COLOR_CURRENT);
		g.drawRect(MARGIN + 100, y, 12, 12);
		g.setColor(COLOR_TEXT);
		g.drawString("当前节点", MARGIN + 118, y + 11);
	}

	/**
	 * Node type 0 is the begin node, 2 the end node and 3 a sub-flow node; the rest are activities.
	 */
	private String getIconName(String nodeType) {
		// The comparisons are made against string constants, so a null node type falls through to
		// the ordinary node icon.
		if ("0".equals(nodeType)) {
			return IMAGE_BEGIN;
		} else if ("2".equals(nodeType)) {
			return IMAGE_END;
		} else if ("3".equals(nodeType)) {
			return IMAGE_SUBFLOW;
		}
		return IMAGE_NODE;
	}

	/**
	 * Reads an icon from the web root; null when it is missing or unreadable.
	 */
	private BufferedImage readIcon(ServletContext context, String imagePath, String iconName) {
		// imagePath is appended right after "/" once platform separators are turned into slashes,
		// so it must end with a separator. For example, images\flow\ on Windows becomes
		// /images/flow/flow_node.png.
		String path = "/" + StringUtils.replaceChars(imagePath, File.separatorChar, '/') + iconName;
		InputStream in = context.getResourceAsStream(path);
		if (in == null) {
			LOG.warn("flow icon not found: " + path);
			return null;
		}
		try {
			// ImageIO.read returns null when no reader recognises the data, which also leads to
			// the drawn square instead of an icon.
			return ImageIO.read(in);
		} catch (IOException e) {
			LOG.warn("flow icon not readable: " + path, e);
			return null;
		} finally {
			// Closing is attempted whether reading succeeded or not; a failure to close is only
			// logged at debug level.
			try {
				in.close();
			} catch (IOException e) {
				LOG.debug(e);
			}
		}
	}

	/**
	 * The coordinate as {x, y}; null when it is missing or not a number.
	 */
	private int[] getPoint(Coordinate coordinate) {
		if (coordinate == null || StringUtils.isBlank(coordinate.getX()) || StringUtils.isBlank(coordinate.getY())) {
			return null;
		}
		try {
			// Decimal values are rounded, so "120.6" becomes 121. Negative values are raised to 0,
			// so no icon starts above or left of the canvas.
			int x = (int) Math.round(Double.parseDouble(coordinate.getX().trim()));
			int y = (int) Math.round(Double.parseDouble(coordinate.getY().trim()));
			return new int[] { Math.max(x, 0), Math.max(y, 0) };
		} catch (NumberFormatException e) {
			// A coordinate that is not a number makes the caller skip the node.
			return null;
		}
	}

	/**
	 * StringUtils.split returns null for null input and treats adjacent commas as one, so "a, ,b"
	 * gives [a, "", b] after trimming, "a,,b" gives [a, b], and null gives an empty list.
	 */
	private List splitIds(String ids) {
		List list = new ArrayList();
		String[] values = StringUtils.split(ids, ",");
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				list.add(values[i].trim());
			}
		}
		return list;
	}
}
