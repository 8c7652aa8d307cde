package ru.seldevia.utils;

public class BaseUtils {
}
