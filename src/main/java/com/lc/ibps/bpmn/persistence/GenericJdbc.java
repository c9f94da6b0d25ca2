/*
 * Maps one table to an entity type T through Spring's JdbcTemplate. Reads go through find, which
 * runs SELECT * with WHERE text from the caller and then lets a subclass fill extra data in
 * buildInternal. Writes go through insert and update, which take the column list from the table's
 * metadata and read each value from the entity property of the matching name. Switches live in
 * FLAGS per thread and per table, so setForUpdate or setSkipInternal affect every instance for
 * that table on the calling thread until the matching remove call.
 */
package com.lc.ibps.bpmn.persistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.JdbcUtils;

import com.lc.ibps.api.base.query.PageList;
import com.lc.ibps.api.base.query.PageResult;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

/**
 * The one JDBC base of every repository and domain object: a table of rows whose columns are the
 * upper snake case names, ending in "_", of the entity's fields.
 */
public class GenericJdbc<T> {
	/**
	 * Keys are the table name followed by the flag, for example "BPM_TASKforUpdate", so a flag on
	 * one table never affects another table.
	 */
	private static final ThreadLocal<Set<String>> FLAGS = ThreadLocal.withInitial(HashSet::new);
	/**
	 * Column names per table, read once from result-set metadata and shared by all instances;
	 * nothing in this class removes an entry.
	 */
	private static final Map<String, List<String>> COLUMNS = new ConcurrentHashMap<>();

	/**
	 * Field-injected, so it is still null inside the constructor.
	 */
	@Resource
	protected JdbcTemplate jdbcTemplate;
	protected final String table;
	protected final RowMapper<T> mapper;

	protected GenericJdbc(Class<T> type, String table) {
		this.table = table;
		// Spring's row mapper turns property names into lowercase underscore form, and the added
		// "_" makes procInstId expect proc_inst_id_, which matches column PROC_INST_ID_. Primitive
		// fields get their default for NULL columns instead of failing.
		BeanPropertyRowMapper<T> rowMapper = new BeanPropertyRowMapper<T>(type) {
			@Override
			protected String underscoreName(String name) {
				return super.underscoreName(name) + "_";
			}
		};
		rowMapper.setPrimitivesDefaultedForNullValue(true);
		this.mapper = rowMapper;
	}

	public T get(String id) {
		List<T> rows = find("ID_ = ?", id);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * "1=1" keeps the WHERE clause in find valid when there is no condition.
	 */
	public List<T> findAll() {
		return find("1=1");
	}

	public List<T> query(QueryFilter filter) {
		return query(filter, null);
	}

	/** The filter's rows that also meet the extra condition, one page of them when the filter is paged. */
	protected List<T> query(QueryFilter filter, String extra, Object... extraArgs) {
		List<Object> args = new ArrayList<>();
		// filter.where fills args with its own parameters first, so the extra arguments are
		// appended after them to follow the order of the placeholders.
		String where = filter.where(args) + (extra == null ? "" : " AND " + extra);
		args.addAll(Arrays.asList(extraArgs));
		PageResult page = filter.getPage();
		if (page == null) {
			return find(where + filter.orderBy(), args.toArray());
		}
		// The count reuses the WHERE clause but leaves out the ORDER BY.
		Integer total = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE " + where, Integer.class, args.toArray());
		page.setTotalCount(total);
		// Ceiling division: 25 rows at limit 10 gives 3 pages, and page 3 then starts at offset (3
		// - 1) * 10 = 20.
		page.setTotalPages((total + page.getLimit() - 1) / page.getLimit());
		return new PageList<>(find(where + filter.orderBy() + " LIMIT " + page.getLimit() + " OFFSET "
				+ (page.getPage() - 1) * page.getLimit(), args.toArray()), page);
	}

	public List<T> find(String where, Object... args) {
		// FOR UPDATE is appended after any ORDER BY that the caller put into where.
		List<T> rows = jdbcTemplate.query("SELECT * FROM " + table + " WHERE " + where + (isSet("forUpdate") ? " FOR UPDATE" : ""), mapper, args);
		if (!isSet("skipInternal")) {
			buildInternal(rows);
		}
		return rows;
	}

	/** Fills the data that rows carry beside their own columns; none here. */
	public void buildInternal(List<T> rows) {
	}

	public void save(T po) {
		// An id that BeanUtils.isEmpty reports as empty means a new row; any other id overwrites
		// the existing row.
		if (BeanUtils.isEmpty(PropertyAccessorFactory.forBeanPropertyAccess(po).getPropertyValue("id"))) {
			create(po);
		} else {
			update(po, table);
		}
	}

	/** Inserts the row, giving it a new id and creation time where it has none. */
	public void create(T po) {
		BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(po);
		if (BeanUtils.isEmpty(bean.getPropertyValue("id"))) {
			bean.setPropertyValue("id", UniqueIdUtil.getId());
		}
		// Checked first, so an entity without a createTime property is inserted without error.
		if (bean.isWritableProperty("createTime") && bean.getPropertyValue("createTime") == null) {
			bean.setPropertyValue("createTime", new Date());
		}
		insert(po, table);
	}

	public void update(T po) {
		update(po, table);
	}

	public void deleteByIds(String... ids) {
		jdbcTemplate.batchUpdate("DELETE FROM " + table + " WHERE ID_ = ?", Arrays.stream(ids).map(id -> new Object[] { id }).collect(Collectors.toList()));
	}

	/**
	 * Every table column gets a placeholder, and a column with no readable property is written as
	 * NULL.
	 */
	protected void insert(T po, String table) {
		List<String> columns = columns(table);
		jdbcTemplate.update("INSERT INTO " + table + " (" + String.join(",", columns) + ") VALUES ("
				+ columns.stream().map(c -> "?").collect(Collectors.joining(",")) + ")", values(po, columns).toArray());
	}

	protected void update(T po, String table) {
		// The list is copied so the cached list in COLUMNS stays unchanged. ID_ is moved last so
		// the values line up with the SET columns followed by WHERE ID_ = ?. Every other column is
		// overwritten, with NULL wherever the property is null or missing.
		List<String> columns = new ArrayList<>(columns(table));
		columns.remove("ID_");
		columns.add("ID_");
		jdbcTemplate.update("UPDATE " + table + " SET " + columns.subList(0, columns.size() - 1).stream().map(c -> c + " = ?")
				.collect(Collectors.joining(",")) + " WHERE ID_ = ?", values(po, columns).toArray());
	}

	private List<Object> values(T po, List<String> columns) {
		BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(po);
		return columns.stream().map(c -> {
			// Spring's rule maps PROC_INST_ID_ to procInstId and drops the trailing underscore.
			String property = JdbcUtils.convertUnderscoreNameToPropertyName(c);
			return bean.isReadableProperty(property) ? bean.getPropertyValue(property) : null;
		}).collect(Collectors.toList());
	}

	private List<String> columns(String table) {
		// WHERE 1=0 returns no rows but full metadata; labels are uppercased so the "ID_" lookups
		// in update match.
		return COLUMNS.computeIfAbsent(table, t -> jdbcTemplate.query("SELECT * FROM " + t + " WHERE 1=0", rs -> {
			List<String> names = new ArrayList<>();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				names.add(rs.getMetaData().getColumnLabel(i).toUpperCase());
			}
			return names;
		}));
	}

	private boolean isSet(String flag) {
		return FLAGS.get().contains(table + flag);
	}

	private void set(String flag, boolean on) {
		if (on) {
			FLAGS.get().add(table + flag);
		} else {
			FLAGS.get().remove(table + flag);
		}
	}

	public void setForUpdate() {
		set("forUpdate", true);
	}

	public void removeForUpdate() {
		set("forUpdate", false);
	}

	public void setSkipInternal() {
		set("skipInternal", true);
	}

	public void removeSkipInternal() {
		set("skipInternal", false);
	}

	public void setBuildInternal() {
		set("buildInternal", true);
	}

	public void removeBuildInternal() {
		set("buildInternal", false);
	}

	protected boolean isBuildInternal() {
		return isSet("buildInternal");
	}
}
