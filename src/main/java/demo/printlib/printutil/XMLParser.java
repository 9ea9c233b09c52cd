package demo.printlib.printutil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the library's printer data, shipped beside this class: the configuration of each model
 * (printconfig.xml) or its command set (printcommand.xml), as the parser type selects.
 */
public class XMLParser
{
	public enum ParserType
	{
		PT_CONFIG("printconfig.xml"), PT_COMMAND("printcommand.xml");

		private final String mFileName;

		ParserType(String fileName)
		{
			mFileName = fileName;
		}
	}

	private static final Map<ParserType, Document> sDocuments = new EnumMap<ParserType, Document>(ParserType.class);

	private ParserType mType = ParserType.PT_CONFIG;

	public void SetParserType(ParserType type)
	{
		mType = type;
	}

	/*
	 * func:读取打印机的一项设置 param: printName: String 打印机名称 key: String 项目名称 return:
	 * String 项目的文字，打印机或项目不存在时为null
	 */
	public String GetXMLText(String printName, String key)
	{
		NodeList printers = GetDocument(mType).getElementsByTagName("printer");
		for (int i = 0; i < printers.getLength(); i++)
		{
			Element printer = (Element) printers.item(i);
			if (printer.getAttribute("name").equals(printName))
			{
				NodeList items = printer.getElementsByTagName(key);
				return items.getLength() == 0 ? null : items.item(0).getTextContent().trim();
			}
		}
		return null;
	}

	private static synchronized Document GetDocument(ParserType type)
	{
		Document document = sDocuments.get(type);
		if (document == null)
		{
			try (InputStream in = XMLParser.class.getResourceAsStream(type.mFileName))
			{
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			}
			catch (Exception e)
			{
				throw new IllegalStateException("cannot read " + type.mFileName, e);
			}
			sDocuments.put(type, document);
		}
		return document;
	}
}
