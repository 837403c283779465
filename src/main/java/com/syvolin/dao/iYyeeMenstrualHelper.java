package com.syvolin.dao;

// Superseded by iYyeeMenstrualHelper_New, which holds the menstrual queries.
public class iYyeeMenstrualHelper {
}
