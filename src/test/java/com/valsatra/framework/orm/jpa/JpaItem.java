package com.valsatra.framework.orm.jpa;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Found by the scan; a tag longer than its column fails the write after the item's row is in.
 */
@Entity
public class JpaItem {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	Long id;
	String name;
	@ElementCollection
	@Column(length = 5)
	List<String> tags = new ArrayList<String>();
}
