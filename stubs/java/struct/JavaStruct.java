// Stand-in for JavaStruct's struct.JavaStruct (no package on Maven Central): packs and unpacks for real.
package struct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Packs the @StructField fields of a @StructClass object in field order, big-endian, with no padding:
 * byte, short, int, arrays of them and nested @StructClass objects (and arrays of them) inline.
 */
public class JavaStruct {

	/** The packed bytes of obj. */
	public static byte[] pack(Object obj) throws StructException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			write(new DataOutputStream(bytes), obj);
		} catch (IOException e) {
			throw new StructException(e);
		}
		return bytes.toByteArray();
	}

	/** Fills obj from the start of data; bytes past the struct are ignored. */
	public static void unpack(Object obj, byte[] data) throws StructException {
		try {
			read(new DataInputStream(new ByteArrayInputStream(data)), obj);
		} catch (EOFException e) {
			throw new StructException("data too short for " + obj.getClass().getName());
		} catch (IOException e) {
			throw new StructException(e);
		}
	}

	/** The @StructField fields of a @StructClass, sorted by order. */
	private static List<Field> fields(Class<?> type) throws StructException {
		if (!type.isAnnotationPresent(StructClass.class)) {
			throw new StructException(type.getName() + " is not a @StructClass");
		}
		List<Field> list = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			if (f.isAnnotationPresent(StructField.class)) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		Collections.sort(list, new Comparator<Field>() {
			@Override
			public int compare(Field a, Field b) {
				return a.getAnnotation(StructField.class).order() - b.getAnnotation(StructField.class).order();
			}
		});
		return list;
	}

	private static void write(DataOutputStream out, Object obj) throws StructException, IOException {
		for (Field f : fields(obj.getClass())) {
			try {
				writeValue(out, f.getType(), f.get(obj), f.getName());
			} catch (IllegalAccessException e) {
				throw new StructException(e);
			}
		}
	}

	private static void writeValue(DataOutputStream out, Class<?> type, Object value, String name)
			throws StructException, IOException {
		// Only byte, short and int count as primitives in this stub. Any other field type, such as
		// long, float, double, char or boolean, is taken for a nested @StructClass and fails,
		// whereas the JavaStruct library packs those types.
		if (type == byte.class) {
			out.writeByte((Byte) value);
		} else if (type == short.class) {
			out.writeShort((Short) value);
		} else if (type == int.class) {
			out.writeInt((Integer) value);
		} else if (value == null) {
			throw new StructException("field " + name + " is null");
		} else if (type.isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				writeValue(out, type.getComponentType(), Array.get(value, i), name);
			}
		} else {
			write(out, value);
		}
	}

	private static void read(DataInputStream in, Object obj) throws StructException, IOException {
		for (Field f : fields(obj.getClass())) {
			try {
				f.set(obj, readValue(in, f.getType(), f.get(obj), f.getName()));
			} catch (IllegalAccessException e) {
				throw new StructException(e);
			}
		}
	}

	/** Reads one value; arrays keep their length, nested structs are created when null. */
	private static Object readValue(DataInputStream in, Class<?> type, Object old, String name)
			throws StructException, IOException {
		if (type == byte.class) {
			return in.readByte();
		} else if (type == short.class) {
			return in.readShort();
		} else if (type == int.class) {
			return in.readInt();
		} else if (type.isArray()) {
			if (old == null) {
				throw new StructException("array field " + name + " is null, its length is unknown");
			}
			for (int i = 0; i < Array.getLength(old); i++) {
				Array.set(old, i, readValue(in, type.getComponentType(), Array.get(old, i), name));
			}
			return old;
		}
		Object value = old;
		if (value == null) {
			try {
				value = type.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new StructException(e);
			}
		}
		read(in, value);
		return value;
	}
}
