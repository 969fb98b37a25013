-- Seed data of the backend stand-in (stubs/server): one school, class level 3 (Form 3).
-- Passwords are the stand-in's own test passwords.

-- == accounts ==
INSERT INTO users (id, user_chat_unique_key, surname, firstname, lastname, gender, email, password, status, class_level, class_level_name, user_image, phone_number, location, school, academic_year, current_term, school_fees, class_level_handling, class_level_name_handling, course_handling, parent_id, last_seen, firebase_token) VALUES
    (1, 1001, 'Otieno', 'Grace', 'Akinyi', 'Female', 'teacher@school.example', 'teacher123', 'teacher', '', '', 'https://school-portal.example/SMS/uploads/teacher1.png', '0711000001', '-1.2864,36.8172', 'Hillside Academy', '2026', 'Term 3', 'paid', '3', 'Form 3', 'Mathematics', NULL, 'Online', 'token-grace'),
    (2, 1002, 'Wanjiru', 'Amina', 'Njeri', 'Female', 'amina@school.example', 'student123', 'student', '3', 'Form 3', 'https://school-portal.example/SMS/uploads/student1.png', '0711000002', '-1.2921,36.8219', 'Hillside Academy', '2026', 'Term 3', 'paid', '', '', '', 4, '12 Dec 2026, 08:15 AM', 'token-amina'),
    (3, 1003, 'Kamau', 'Brian', 'Mwangi', 'Male', 'brian@school.example', 'student123', 'student', '3', 'Form 3', 'https://school-portal.example/SMS/uploads/student2.png', '0711000003', '-1.3032,36.7073', 'Hillside Academy', '2026', 'Term 3', 'notpaid', '', '', '', 4, 'Online', 'token-brian'),
    (4, 1004, 'Wanjiru', 'Joseph', 'Kariuki', 'Male', 'parent@school.example', 'parent123', 'parent', '', '', 'https://school-portal.example/SMS/uploads/parent1.png', '0711000004', '-1.2833,36.8167', 'Hillside Academy', '2026', 'Term 3', 'paid', '', '', '', NULL, '11 Dec 2026, 06:40 PM', 'token-joseph'),
    (5, 1005, 'Mutua', 'Daniel', 'Kioko', 'Male', 'daniel@school.example', 'teacher123', 'teacher', '', '', 'https://school-portal.example/SMS/uploads/teacher2.png', '0711000005', '-1.2700,36.8000', 'Hillside Academy', '2026', 'Term 3', 'paid', '3', 'Form 3', 'English', NULL, 'Online', 'token-daniel');

INSERT INTO uploads (name, data) VALUES
    ('teacher1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63706afd42126218d530aa61f86a0000d0bbbb10ccca94420000000049454e44ae426082'),
    ('student1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da633059114c126218d530aa61f86a0000f7312f10a03805f30000000049454e44ae426082'),
    ('student2.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63f8bd879524c430aa6154c3f0d5000000f7bc10345519d50000000049454e44ae426082'),
    ('parent1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da6378e56c4a126218d530aa61f86a0000e7d26210be1783560000000049454e44ae426082'),
    ('teacher2.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63e8535945126218d530aa61f86a0000e63c5c10fd057fa30000000049454e44ae426082');

-- == home ==
INSERT INTO slider (image, title, go_to_url) VALUES
    ('https://school-portal.example/SMS/uploads/slide1.png', 'Term 3 opening day', 'https://school-portal.example/SMS/news/term-3-opening'),
    ('https://school-portal.example/SMS/uploads/slide2.png', 'Science fair winners', 'https://school-portal.example/SMS/news/science-fair'),
    ('https://school-portal.example/SMS/uploads/slide3.png', 'Sports day schedule', 'https://school-portal.example/SMS/news/sports-day');

INSERT INTO timetable (class_level, class_level_name, image) VALUES
    ('3', 'Form 3', 'https://school-portal.example/SMS/uploads/timetable3.png');

INSERT INTO uploads (name, data) VALUES
    ('slide1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da637816c840126218d530aa61f86a00003d0337102268e7e70000000049454e44ae426082'),
    ('slide2.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63d0ab352209318c6a18d5307c3500007adedd01c927658f0000000049454e44ae426082'),
    ('slide3.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63c8929e45126218d530aa61f86a000064c91f10c86628ad0000000049454e44ae426082'),
    ('timetable3.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63f8ffda9a24c430aa6154c3f0d50000a057251ff96052300000000049454e44ae426082');

-- == tasks ==

-- == chats ==

-- == profile ==

-- == courses ==

-- == library ==

-- == attendance ==
INSERT INTO attendance (student_id, class_level, subject, attended, date, time, teacher_name, class_level_name, academic_year, current_term) VALUES
    (2, 2, 'English', 'true', '14-09-25', '08:00 AM', 'Mutua Daniel Kioko', 'Form 2', '2025/2026', 'Term 3'),
    (2, 3, 'Mathematics', 'true', '12-01-26', '08:00 AM', 'Otieno Grace Akinyi', 'Form 3', '2026/2027', 'Term 3'),
    (2, 3, 'English', 'false', '12-01-26', '10:00 AM', 'Mutua Daniel Kioko', 'Form 3', '2026/2027', 'Term 3'),
    (3, 3, 'Mathematics', 'false', '12-01-26', '08:00 AM', 'Otieno Grace Akinyi', 'Form 3', '2026/2027', 'Term 3'),
    (3, 3, 'Biology', 'true', '13-01-26', '09:00 AM', 'Otieno Grace Akinyi', 'Form 3', '2026/2027', 'Term 3');

INSERT INTO subjects (subject_name) VALUES ('Mathematics'), ('English'), ('Biology'), ('Chemistry');

INSERT INTO character_scores (student_id, title, rating, comment) VALUES
    (2, 'Punctuality', '9/10', 'Always on time for class'),
    (2, 'Teamwork', '8/10', 'Works well with others in group tasks'),
    (3, 'Leadership', '7/10', 'Led the science club this term'),
    (3, 'Discipline', '8/10', 'Follows school rules');

-- == achievements ==

-- == report cards ==

-- == fees ==

-- == events ==
