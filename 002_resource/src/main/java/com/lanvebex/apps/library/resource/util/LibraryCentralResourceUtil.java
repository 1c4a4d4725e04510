package com.lanvebex.apps.library.resource.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.matrixone.apps.domain.util.MapList;

/**
 * Helpers of the library REST resources.
 */
public class LibraryCentralResourceUtil {

	/**
	 * One bean a row: each field, its superclasses' included, takes the row's value under its @JaxbEMatrix identifier, or under its
	 * own name. A String field takes the text of the value (several values joined by ","), a List
	 * field the list (a single value as a list of one).
	 *
	 * @param rows  the rows; null gives an empty list
	 * @param clazz the bean class
	 * @return the beans, in a list that can be changed
	 */
	public static <T> List<T> convertToJAXBObjects(MapList rows, Class<T> clazz) throws Exception {
		List<T> beans = new ArrayList<>();
		if (rows == null) {
			return beans;
		}
		for (Object row : rows) {
			Map<?, ?> map = (Map<?, ?>) row;
			T bean = clazz.getDeclaredConstructor().newInstance();
			List<Field> fields = new ArrayList<>();
			for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
				fields.addAll(List.of(c.getDeclaredFields()));
			}
			for (Field field : fields) {
				JaxbEMatrix name = field.getAnnotation(JaxbEMatrix.class);
				Object value = map.get(name != null && !name.identifier().isEmpty() ? name.identifier() : field.getName());
				if (value == null) {
					continue;
				}
				field.setAccessible(true);
				if (field.getType() == String.class) {
					field.set(bean, value instanceof Collection ? String.join(",", ((Collection<?>) value).stream()
							.map(String::valueOf).collect(Collectors.toList())) : String.valueOf(value));
				} else if (field.getType() == List.class) {
					field.set(bean, value instanceof List<?> ? value : new ArrayList<>(List.of(value)));
				}
			}
			beans.add(bean);
		}
		return beans;
	}
}
