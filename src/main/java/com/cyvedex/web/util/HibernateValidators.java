/*
 * Runs Bean Validation on any object outside Spring's request binding and turns the first
 * violation into a WegoException.
 */
package com.cyvedex.web.util;

import com.cyvedex.exception.WegoException;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

public class HibernateValidators {
    /**
     * The factory is built once, and its validator is reused for every call.
     */
    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    public static void throwsIfInvalid(Object bean) {
        Set<ConstraintViolation<Object>> violations = VALIDATOR.validate(bean);
        if (!violations.isEmpty()) {
            // Violation order is not fixed, so with several failures the reported message can
            // vary.
            throw new WegoException(violations.iterator().next().getMessage());
        }
    }
}
