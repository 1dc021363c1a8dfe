package app.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.handler.ItemDataSource;
import e.a.c.model.BookItem;

/**
 * The book grid page (targetType "readerlp"): its categories as BookItems, each with the covers of
 * its books, and the books as item maps with their index-aligned target maps.
 */
public class ContentRepository extends ItemDataSource {

	public List<BookItem> getBookItems() {
		List<BookItem> books = new ArrayList<BookItem>();
		if (getCategories() == null) {
			return books;
		}
		for (Map<String, Object> category : getCategories()) {
			BookItem book = new BookItem();
			book.title = (String) category.get("title");
			book.catCode = (String) category.get("CatCode");
			for (Map<String, Object> item : getArticles()) {
				if (book.catCode != null && book.catCode.equals(item.get("CatCode")) && item.get("image") != null) {
					book.imageUrls.add((String) item.get("image"));
				}
			}
			books.add(book);
		}
		return books;
	}

	public List<Map<String, Object>> getItemMaps() {
		return getArticles();
	}

	public List<Map<String, String>> getTargetMaps() {
		return getTargets();
	}
}
