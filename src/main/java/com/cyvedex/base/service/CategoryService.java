/*
 * Spring service for Category rows with no logic of its own; it only hands the injected
 * CategoryMapper to BaseService, whose inherited methods do the CRUD work.
 */
package com.cyvedex.base.service;

import com.cyvedex.base.domain.Category;
import com.cyvedex.base.persistence.CategoryMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CategoryService extends BaseService<Category> {
    @Autowired
    private CategoryMapper categoryMapper;

    @Override
    public CrudMapper<Category> getMapper() {
        return categoryMapper;
    }
}
