/*
 * Looks up an archived document by the request's uuid and either streams its image or PDF bytes
 * straight to the client or wraps its extracted text in a minimal HTML page. service reads the
 * archive record's mainType: type 1 finds the body through ArchiveDoc or ArchiveFile depending on
 * archiveType, and type 2 follows MoFlowBizInfo to a ProcessDoc and DocTemplateBO. The bytes then
 * pass to getShowContent, which picks a parser from a numeric type code, or to
 * getShowFileArcContent, which picks one from a file-type string; both use POI, PDFBox or plain
 * decoding. Each HQL literal built from request or record data is passed through escapeLiteral
 * first. When no text comes out, the response body is left empty.
 */
package com.gallarel.office.archive.servlet;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.TextRun;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.pdfbox.pdfparser.PDFParser;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.util.PDFTextStripper;

/**
 * Stateless apart from what the container gives it; every value lives in locals of one request.
 */
public class ShowArchiveContentServlet extends HttpServlet {

	/**
	 * Handles every HTTP method itself; the text to show accumulates in str and is only rendered
	 * at the end if non-blank.
	 */
	@Override
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// Stays empty for a missing uuid, an unknown record, an unsupported type or when raw bytes
		// are streamed, so the HTML step is then skipped.
		String str = "";

		// 上下文路径
		String webContextPath = request.getContextPath();

		// 数据服务
		DataService ds = (DataService) MFormContext.getService("DataService");

		// 文档id
		String uuid = request.getParameter("uuid");

		// A blank or missing uuid skips all lookups and yields an empty response.
		if (uuid != null && uuid.trim().length() > 0) {
			// 归档实例对象
			DataObject archive = ds.load(
					"office.archive.document.ArchiveInsInfo", uuid);

			if (archive != null) {
				// 归档的大分类
				int mainType = archive.getInt("mainType");

				// 大分类为文档归档 获取内容并展示
				if (mainType == 1) {
					// 档案类型
					int type = archive.getInt("type");

					// 数字归档(正常应该不存在纸质归档类型的正文)
					if (type == 1) {
						// 归档分类小类(1:word;2:excel;3:txt;4:其它类型文档)
						int archiveType = archive.getInt("archiveType");

						// Codes 1 to 3 keep their body in ArchiveDoc keyed by mBizId; code 4 keeps
						// a generic file in ArchiveFile keyed by relativeId.
						if (archiveType != 4) {
							String hql = new StringBuilder(
									"from office.archive.document.ArchiveDoc where mBizId ='")
									.append(escapeLiteral(uuid)).append("'").toString();

							// 获取对应正文
							DataObject archiveDoc = (DataObject) ds.queryObject(
									hql, null);

							byte[] content = null;

							if (archiveDoc != null) {
								// 文档内容
								content = archiveDoc.getBytes("content");

								// A record without content leaves str empty; archiveType is passed
								// on so getShowContent can pick the Word, Excel or text branch.
								if (content != null) {
									// 获取文档中内容
									str = getShowContent(content, archiveType);
								}
							}
						} else {
							// 其它类型(图片、pdf等)

							String hql = new StringBuilder(
									"from office.archive.document.ArchiveFile where relativeId ='")
									.append(escapeLiteral(uuid)).append("'").toString();
							// 获取对应正文
							DataObject archiveDoc = (DataObject) ds.queryObject(hql,
									null);
							byte[] content = null;
							String fileType = "";

							String fileName = "";

							if (archiveDoc != null) {
								// 文档内容
								content = archiveDoc.getBytes("fileContent");
								fileType = archiveDoc.getString("fileType");
								fileName = archiveDoc.getString("fileName");
							}

							// A file with no content or an empty fileType produces nothing.
							if (content != null && !"".equals(fileType)) {

								// Lowercased so that, for example, "PDF" or "JPG" still match the
								// substring checks below.
								fileType = fileType.toLowerCase();
								// 图片、pdf直接输出
								if (fileType.contains("jpg")
										|| fileType.contains("gif")
										|| fileType.contains("jpeg") || fileType.contains("bmp") || fileType.contains("png") || fileType.contains("pdf")) {
									// 输出流
									OutputStream os = response.getOutputStream();

									// The raw bytes are the whole response; str stays empty, so no
									// HTML wrapper is appended afterwards.
									os.write(content);
									os.flush();
									os.close();
								} else {
									// 获取文档中内容

									str = getShowFileArcContent(content, fileType,
											fileName, uuid, webContextPath);

								}

							}
						}
					}
				} else if (mainType == 2) {
					// 大分类为电子公文归档
					archive.getInt("subType");
					// For an electronic document archive, relativeArcId holds the flow's piid,
					// which links to its business record.
					String relativeArcId = archive.getString("relativeArcId");
					if (relativeArcId != null
							&& relativeArcId.trim().length() > 0) {
						String hql = new StringBuilder(
								"from office.flow.MoFlowBizInfo where piid ='")
								.append(escapeLiteral(relativeArcId)).append("'").toString();
						DataObject flowBizInfo = (DataObject) ds.queryObject(
								hql, null);
						if (flowBizInfo != null) {
							// plateId names the DocTemplateBO whose wordType decides how the body
							// bytes are parsed.
							String plateId = flowBizInfo.getString("plateId");

							if (plateId != null && plateId.length() > 0) {
								DataObject template = ds.load(
										"office.document.common.DocTemplateBO",
										plateId);

								// The flow record's own uuid, not the piid, is what ProcessDoc
								// stores as procInsId.
								String flowUuid = flowBizInfo
										.getString("uuid");

								DataObject flowDoc = (DataObject) ds
										.queryObject(
												new StringBuilder(
														"from office.document.common.ProcessDoc where procInsId ='")
														.append(escapeLiteral(flowUuid))
														.append("'").toString(),
												null);

								byte[] content = null;
								if (flowDoc != null) {
									// 文档内容
									content = flowDoc.getBytes("content");
								}

								// Zero means no template was found, which suppresses parsing even
								// when content exists.
								int wordType = 0;
								if (template != null) {
									// 档案类型(1:word;2:excel;3:txt)
									wordType = template.getInt("wordType");
								}

								// getShowContent only handles codes 1, 2 and 3; any other code
								// returns an empty string.
								if (content != null && wordType != 0) {
									// 获取文档中内容
									str = getShowContent(content, wordType);
								}
							}

						}
					}
				}
			}
		}

		if (str.trim().length() > 0) {

			StringBuffer html = new StringBuffer();

			// The inline downLoadFile(id) function is what the fallback links built in
			// getShowFileArcContent call; it navigates to DownLoadArchiveFileServlet under this
			// context path.
			html.append(
					"<!DOCTYPE HTML PUBLIC '-//W3C//DTD HTML 4.01 Transitional//EN'>")
					.append("<html><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>")
					.append("<head>")
					.append("<script type='text/javascript'>")
					.append("function downLoadFile(id)")
					.append("{window.location.href='")
					.append(webContextPath)
					.append("/DownLoadArchiveFileServlet?uuid='+id;}")
					.append("</script>")
					.append("</head>")
					.append("<body style='background:#FAFAFA;'><div style='width:100%;height:100% background:#FAFAFA;margin:0 auto;'>")
					.append("<div style='width:90%;height:100%;background:#FFFFFF;margin:0 auto;'>")
					.append(str)
					.append("</div></div></body></html>");

			response.getWriter().write(html.toString());
		}

	}

	//读取各类文档内容的方法
	private String getShowFileArcContent(byte[] content, String fileType,
			String fileName, String uuid, String webContextPath) {
		String str = "";

		// Empty content skips every branch and returns the escaped empty string.
		if (content.length > 0) {

			// 创建输入流
			InputStream in = new ByteArrayInputStream(content);

			// Checks run in order and use substring matching, so the first matching branch wins;
			// for example "docx" fails the doc test and, matching nothing else here, falls to the
			// download link.
			fileType = fileType.toLowerCase();
			// 读取图片
			if (fileType.contains("png") || fileType.contains("jpg")
					|| fileType.contains("gif")) {

				try {
					str = new String(content, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
			//读取pdf
			else if (fileType.contains("pdf")) {
				// 创建pdf文档
				PDDocument pdfdocument = null;
				try {
					// The parser gets its own stream over the bytes; the shared stream in is used
					// only by the Word, Excel and PowerPoint branches.
					PDFParser parser = new PDFParser(new ByteArrayInputStream(
							content));
					parser.parse();
					pdfdocument = parser.getPDDocument();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					OutputStreamWriter writer = new OutputStreamWriter(out);
					PDFTextStripper stripper = new PDFTextStripper();
					// Extracted PDF text is written into memory and then decoded back to a string
					// below.
					stripper.writeText(pdfdocument.getDocument(), writer);
					writer.close();
					byte[] contents = out.toByteArray();
					str = new String(contents, "utf-8");
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			//读取doc文档
			else if (fileType.contains("doc") && !fileType.contains("docx")) {

				String bodyText = null;// 文档正文
				WordExtractor ex = null;
				try {
					// Parse errors are printed and leave str empty rather than failing the
					// request.
					ex = new WordExtractor(in);
					bodyText = ex.getText();

					str = bodyText;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			//读取txt\xml文档			
			else if (fileType.contains("txt") || fileType.contains("xml")) {

				try {
					str = new String(content);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			//读取xml内容 
			else if (fileType.contains("xml")) {

				try {
					str = new String(content, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			//读取excel
			else if (fileType.contains("xls")) {

				StringBuffer contentStr = new StringBuffer();

				// Only a type of exactly "xls" uses the HSSF reader; anything else containing
				// "xls", such as "xlsx", goes to XSSF.
				if (isExcel2003(fileType)) {
					// 获得Excel2003的工作簿对象
					HSSFWorkbook workbook = null;
					try {
						workbook = new HSSFWorkbook(in);
					} catch (IOException e) {
						e.printStackTrace();
					}

					// 循环工作表Sheet
					for (int numSheets = 0; workbook != null && numSheets < workbook
							.getNumberOfSheets(); numSheets++) {
						// 得到当前工作表对象
						HSSFSheet aSheet = workbook.getSheetAt(numSheets);
						// 换列输出sheet的内容,根据Execl目前格式没有换行，暂时如此任意添加的

						contentStr.append("\n");
						if (aSheet == null) {
							continue;
						}
						// 循环行Row
						for (int rowNum = 0; rowNum <= aSheet.getLastRowNum(); rowNum++) {
							// 得到当前行
							contentStr.append("\n");
							HSSFRow aRow = aSheet.getRow(rowNum);
							if (aRow == null) {
								continue;
							}
							// 循环列Cell
							for (short cellNum = 0; cellNum <= aRow
									.getLastCellNum(); cellNum++) {
								// 得到当前列单元格内容
								HSSFCell aCell = aRow.getCell(cellNum);
								// Cells of types other than string and numeric (blank, formula,
								// boolean) add nothing; values within a row are concatenated
								// without a separator, so "A" then 3.0 becomes "A3.0".
								if (aCell == null) {
									continue;
								}
								// 根据aCell类型来输出不同内容
								if (aCell.getCellType() == HSSFCell.CELL_TYPE_STRING) {

									contentStr.append(aCell
											.getRichStringCellValue()
											.getString());
								} else if (aCell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
									boolean b = HSSFDateUtil
											.isCellDateFormatted(aCell); // 判断日期类型
									// Date-formatted numeric cells print as yyyy-MM-dd instead of
									// their serial day number.
									if (b) {
										Date date = aCell.getDateCellValue();
										SimpleDateFormat df = new SimpleDateFormat(
												"yyyy-MM-dd");
										contentStr.append(df.format(date));
									} else {
										contentStr.append(aCell.getNumericCellValue());
									}
								}
							}
						}
					}

				} else {

					// 获得Excel2007的工作簿对象
					XSSFWorkbook workbook = null;
					try {
						workbook = new XSSFWorkbook(in);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// 循环工作表Sheet
					for (int numSheets = 0; workbook != null && numSheets < workbook
							.getNumberOfSheets(); numSheets++) {
						// 得到当前工作表对象
						XSSFSheet aSheet = workbook.getSheetAt(numSheets);
						// 换列输出sheet的内容,根据Execl目前格式没有换行，暂时如此任意添加的
						contentStr.append("\n");
						if (aSheet == null) {
							continue;
						}
						// 循环行Row
						for (int rowNum = 0; rowNum <= aSheet.getLastRowNum(); rowNum++) {
							// 得到当前行
							contentStr.append("\n");
							XSSFRow aRow = aSheet.getRow(rowNum);
							if (aRow == null) {
								continue;
							}
							// 循环列Cell
							for (short cellNum = 0; cellNum <= aRow
									.getLastCellNum(); cellNum++) {
								// 得到当前列单元格内容
								XSSFCell aCell = aRow.getCell(cellNum);
								if (aCell == null) {
									continue;
								}
								// 根据aCell类型来输出不同内容
								if (aCell.getCellType() == XSSFCell.CELL_TYPE_STRING) {
									contentStr.append(aCell
											.getRichStringCellValue()
											.getString());
								} else if (aCell.getCellType() == XSSFCell.CELL_TYPE_NUMERIC) {
									boolean b = HSSFDateUtil
											.isCellDateFormatted(aCell); // 判断日期类型
									if (b) {
										Date date = aCell.getDateCellValue();
										SimpleDateFormat df = new SimpleDateFormat(
												"yyyy-MM-dd");
										contentStr.append(df.format(date));
									} else {
										contentStr.append(aCell.getNumericCellValue());
									}
								}
							}
						}
					}
				}

				str = contentStr.toString();

			}

			//读取ppt
			else if (fileType.contains("ppt")) {
				StringBuffer contentStr = new StringBuffer();
				// 创建ppt对象
				SlideShow ss = null;
				try {
					ss = new SlideShow(new HSLFSlideShow(in));
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 获取ppt中的slides
				Slide[] slides = ss == null ? new Slide[0] : ss.getSlides();
				for (int i = 0; i < slides.length; i++) {
					// 获取slides中的text
					TextRun t[] = slides[i].getTextRuns();
					// 遍历text
					for (int j = 0; j < t.length; j++) {
						contentStr.append(t[j].getText());
					}
					// 获取title
					contentStr.append(slides[i].getTitle());

				}

				str = contentStr.toString();
			}

			else {
				// Types that match no branch render a clickable file name calling downLoadFile;
				// the name is escaped but the link itself is returned as markup, skipping the
				// final escape.
				String link = new StringBuilder(
						"<a style='text-decoration:none;' href=javascript:downLoadFile('")
						.append(uuid).append("');>").append(escapeHtml(fileName))
						.append("</a>").toString();
				return link;
			}
		}
		// Extracted text is escaped so document characters such as "<" display literally inside
		// the page.
		return escapeHtml(str);
	}

	/**
	 * 转义HQL字符串常量中的单引号
	 * @param value
	 * @return
	 */
	private static String escapeLiteral(String value) {
		// Doubles each single quote so the value stays inside the quoted HQL literal, e.g. "a'b"
		// becomes "a''b".
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 转义HTML特殊字符
	 * @param value
	 * @return
	 */
	private static String escapeHtml(String value) {
		// The ampersand is replaced first so later entities are not escaped twice; "<a&b>" becomes
		// "&lt;a&amp;b&gt;".
		return value == null ? null : value.replace("&", "&amp;")
				.replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * 判断是否是excel2003
	 * @param fileType
	 * @return
	 */
	private boolean isExcel2003(String fileType) {
		// Anchored regex, so only the whole string "xls" counts; "xlsx" returns false.
		return fileType.matches("^xls$");
	}

	/**
	 * 读取word，excel文档内容的方法
	 * @param content 归档内容
	 * @param archiveType 归档文档类型(1:word;2:excel;3:txt)
	 * @return
	 */
	private String getShowContent(byte[] content, int archiveType) {
		// Empty is the result for an unknown type code or any parse failure.
		String str = "";

		// 创建输入流
		InputStream in = new ByteArrayInputStream(content);

		// Code 1 is read with the legacy Word extractor, code 2 always with the XSSF reader, and
		// code 3 is decoded as text.
		switch (archiveType) {
		case 1:
			// 内容
			String bodyText = null;// 文档正文
			WordExtractor ex = null;
			try {
				ex = new WordExtractor(in);
				str = ex.getText();
			} catch (IOException e) {
				e.printStackTrace();
			}

			break;
		case 2:
			StringBuffer contentStr = new StringBuffer();

			// 获得Excel2007的工作簿对象
			XSSFWorkbook workbook = null;
			try {
				// On an IOException workbook stays null, and the loop condition below skips all
				// sheets.
				workbook = new XSSFWorkbook(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 循环工作表Sheet
			for (int numSheets = 0; workbook != null && numSheets < workbook.getNumberOfSheets(); numSheets++) {
				// 得到当前工作表对象
				XSSFSheet aSheet = workbook.getSheetAt(numSheets);
				// 换列输出sheet的内容,根据Execl目前格式没有换行，暂时如此任意添加的
				contentStr.append("\n");
				if (aSheet == null) {
					continue;
				}
				// 循环行Row
				for (int rowNum = 0; rowNum <= aSheet.getLastRowNum(); rowNum++) {
					// 得到当前行
					contentStr.append("\n");
					XSSFRow aRow = aSheet.getRow(rowNum);
					if (aRow == null) {
						continue;
					}
					// 循环列Cell
					for (short cellNum = 0; cellNum <= aRow.getLastCellNum(); cellNum++) {
						// 得到当前列单元格内容
						XSSFCell aCell = aRow.getCell(cellNum);
						if (aCell == null) {
							continue;
						}
						// 根据aCell类型来输出不同内容
						if (aCell.getCellType() == XSSFCell.CELL_TYPE_STRING) {
							contentStr.append(aCell.getRichStringCellValue()
									.getString());
						} else if (aCell.getCellType() == XSSFCell.CELL_TYPE_NUMERIC) {
							boolean b = HSSFDateUtil.isCellDateFormatted(aCell); // 判断日期类型
							if (b) {
								Date date = aCell.getDateCellValue();
								SimpleDateFormat df = new SimpleDateFormat(
										"yyyy-MM-dd");
								contentStr.append(df.format(date));
							} else {
								contentStr.append(aCell.getNumericCellValue());
							}
						}
					}
				}
			}

			str = contentStr.toString();

			break;
		case 3:

			// Decoded with the platform default charset.
			str = new String(content);

			break;
		default:
			break;
		}

		// Text of code 3 is returned as decoded; Word and Excel output goes through escapeHtml.
		return archiveType == 3 ? str : escapeHtml(str);
	}

	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// The container's dispatch already reaches the overridden service directly; these
		// overrides only matter if doGet is called explicitly.
		this.service(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// Same delegation as doGet, so GET and POST requests are handled identically.
		this.service(request, response);
	}
}
